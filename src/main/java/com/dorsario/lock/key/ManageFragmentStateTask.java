/*
 * Runnable that fixes a position and a flag when it is created and, when run, passes both to the
 * host's setState. The values captured at posting time are the ones applied later.
 */
package com.dorsario.lock.key;


final class ManageFragmentStateTask implements Runnable {
    private final KeyManageFragment$8 host;

    private final int position;

    private final boolean flag;

    private ManageFragmentStateTask(final KeyManageFragment$8 host, final int position,
                                   final boolean flag) {
        this.host = host;
        this.position = position;
        this.flag = flag;
    }

    public static Runnable create(final KeyManageFragment$8 host, final int position,
                                  final boolean flag) {
        return new ManageFragmentStateTask(host, position, flag);
    }

    @Override
    public void run() {
        host.setState(position, flag);
    }
}
