package com.raltetor.common;

/** A screen that hands its activity results on to the watchers added to it. */
public interface ActivityResultOrigin {
    void addResultWatcher(ActivityResultWatcher watcher);
}
