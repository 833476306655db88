/*
 * Posted by StorageManager.setDirty; runs saveIfDirty to write pending storage changes.
 */
package com.dorvano.persistence;

public final class PersistenceSaveTask implements Runnable {

    @Override
    public final void run() {
        StorageManager.saveIfDirty();
    }
}
