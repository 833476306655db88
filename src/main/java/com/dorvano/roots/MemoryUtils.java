/*
 * Static helpers that create a named shared memory region of a given byte size, and a class loader
 * that prefers classes from a file path over those of its parent.
 */
package com.dorvano.roots;

import android.os.SharedMemory;
import android.system.ErrnoException;

import dalvik.system.DelegateLastClassLoader;

public abstract class MemoryUtils
{
    public static SharedMemory createSharedMemory(int size) throws ErrnoException
    {
        // SharedMemory.create throws ErrnoException on failure and rejects a size of zero or less.
        return SharedMemory.create("AshmemMemoryChunk", size);
    }

    public static void noOp() { }

    public static DelegateLastClassLoader createClassLoader(ClassLoader parentClassLoader, String filePath)
    {
        return new DelegateLastClassLoader(filePath, parentClassLoader);
    }
}
