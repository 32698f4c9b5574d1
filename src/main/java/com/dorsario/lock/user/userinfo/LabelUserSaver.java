/*
 * Wraps the fragment's saveUserToDb as a Producer so the save can be handed to other code and run
 * later; constructing it saves nothing, and each call() saves again.
 */
package com.dorsario.lock.user.userinfo;

/**
 * Runs the fragment's saveUserToDb in call() and returns its result, only
 * when invoked.
 */
final class LabelUserSaver implements com.dorsario.baselib.function.Producer {
    private final GuideBirthdayUserinfoFragment fragment;

    private LabelUserSaver(GuideBirthdayUserinfoFragment fragment) {
        this.fragment = fragment;
    }

    public static com.dorsario.baselib.function.Producer create(GuideBirthdayUserinfoFragment fragment) {
        return new LabelUserSaver(fragment);
    }

    @Override
    public Object call() {
        return fragment.saveUserToDb();
    }
}
