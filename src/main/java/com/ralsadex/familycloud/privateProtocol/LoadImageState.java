/*
 * Callbacks for the start, end and failure of one image load.
 */
package com.ralsadex.familycloud.privateProtocol;

/**
 * 说明：图片加载状态回调
 */
public interface LoadImageState
{
	void loadImageStart();

	void loadImageEnd();

	void loadImageError();
}
