package com.ralsadex.familycloud.sharedFilesInfo;

/**
 * Tab items on the file manager view
 */
enum TabId {
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinal().
     */
    PICTURE,
    MUSIC,
    VIDEO,
    NOTYPE
}
