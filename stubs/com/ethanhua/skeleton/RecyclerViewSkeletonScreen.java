/* Stand-in for the skeleton-screen library's list placeholder (not served here): declared by the app, never called. */
package com.ethanhua.skeleton;

public class RecyclerViewSkeletonScreen {
}
