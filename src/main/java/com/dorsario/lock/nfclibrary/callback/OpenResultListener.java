package com.dorsario.lock.nfclibrary.callback;

import com.dorsario.lock.nfclibrary.ConciseNfcKey;

/**
 * 打开锁结果回调接口
 */
public interface OpenResultListener {
	/**
	 * 打开锁结果回调，currentKey包含开锁时间
	 * @param currentKey 当前Key
	 * @param needReport true，开锁已结束（成功或失败）；false，仅获取到锁的errorMessage
	 */
	public void onOpenResult(ConciseNfcKey currentKey, boolean needReport);
}
