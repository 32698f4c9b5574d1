/*
 * Empty type that load-more handler callbacks receive to identify the calling container.
 */
package com.dorsario.component.loadmore;

public interface LoadMoreContainer {


}
