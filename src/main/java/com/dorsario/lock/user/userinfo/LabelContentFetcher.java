package com.dorsario.lock.user.userinfo;

/**
 * Whatever the name says, call() runs the fragment's saveUserToDb and returns its result, only
 * when invoked.
 */
final class LabelContentFetcher implements com.dorsario.baselib.function.Producer {
    private final GuideBirthdayUserinfoFragment fragment;

    private LabelContentFetcher(GuideBirthdayUserinfoFragment fragment) {
        this.fragment = fragment;
    }

    public static com.dorsario.baselib.function.Producer create(GuideBirthdayUserinfoFragment fragment) {
        return new LabelContentFetcher(fragment);
    }

    @Override
    public Object call() {
        return fragment.saveUserToDb();
    }
}
