/*
 * Wraps one birthday fragment as a Producer: call reads the user through the fragment's
 * loadUserFromDb and returns that result unchanged as a plain Object.
 */
package com.dorsario.lock.user.userinfo;

final class BirthdayContentFetcher implements com.dorsario.baselib.function.Producer {
    private final GuideBirthdayUserinfoFragment fragment;

    private BirthdayContentFetcher(GuideBirthdayUserinfoFragment fragment) {
        this.fragment = fragment;
    }

    public static com.dorsario.baselib.function.Producer create(GuideBirthdayUserinfoFragment fragment) {
        return new BirthdayContentFetcher(fragment);
    }

    @Override
    public Object call() {
        return fragment.loadUserFromDb();
    }
}
