/*
 * Provides several unrelated services from one class, picking the behaviour by the kind number
 * given at construction. The static encode method builds a text key from a KeyPart's fields.
 * collapseRepeatedFrames shortens a stack trace by dropping long runs of a repeating frame cycle.
 * create and getFlagValue switch on kind: create either builds a cleaner registry with its own
 * daemon thread or delegates to the analytics connector, and getFlagValue reads one of several
 * boolean or numeric values. The camcorder methods pass straight through to CamcorderProfile, and
 * logAnalyticsEvent ignores its bundle and only writes a debug line.
 */
package compat;

import android.media.CamcorderProfile;
import android.os.Bundle;
import android.util.Log;

import common.ReferenceChain;

import com.dorvano.roots.NetworkComponents;
import com.google.android.gms.internal.measurement.a7_2;
import com.google.android.gms.internal.measurement.c7;
import com.google.android.gms.internal.measurement.h7_2;
import com.google.android.gms.internal.measurement.j7_2;
import com.google.android.gms.internal.measurement.m7_2;
import com.google.android.gms.internal.measurement.o7_2;
import com.google.android.gms.internal.measurement.s7_2;
import com.google.android.gms.internal.measurement.u7_2;
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar;

import listeners.ResultListener;

import cleanup.CleanerReference;
import cleanup.CleanerRegistry;

import codec.CodecDelegate;

import profiles.ProfileSource;

import keys.KeyCodec;
import keys.KeyPart;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import flags.FlagSource;

import tasks.CleanupTask;

import components.ComponentContainer;
import components.ComponentFactory;

public final class ProviderAdapter implements ResultListener, NetworkComponents, CodecDelegate, ProfileSource, FlagSource, ComponentFactory {

    // Selects which value or component this instance provides
    public final int    kind;
    public static ProviderAdapter instance;

    /**
     * The kind is stored unchecked, so any value not matched by a case falls through to the
     * default branch of create and getFlagValue.
     */
    public ProviderAdapter(int i) {
        this.kind = i;
    }
    
    /**
     * Concatenates the fields in a fixed order. For example, type 5, end 3, label "a", index 2 and
     * a null payload give "5", then "53-", then "53-a,", then "53-a,2". An empty or "/" label is
     * left out, and so is a negative index.
     */
    public static String encode(KeyPart key) {
        StringBuilder sb = new StringBuilder("" + key.type);
        int type = key.type;
        if (5 == type || 6 == type) {
            sb.append(key.end);
            sb.append("-");
        }
        String label = key.label;
        if (label != null && label.length() != 0 && !"/".equals(key.label)) {
            sb.append(key.label);
            sb.append(",");
        }
        int index = key.index;
        if (index >= 0) {
            sb.append(index);
        }
        Object payload = key.payload;
        if (payload != null) {
            sb.append(payload);
        }
        Logger logger = KeyCodec.logger;
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("encoded " + key + " as " + sb);
        }
        return sb.toString();
    }

    /**
     * Bundle contents are discarded. Level 3 is Log.DEBUG, so the message is written only when
     * debug logging is enabled for that tag.
     */
    @Override
    public final void logAnalyticsEvent(Bundle bundle) {
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null);
        }
    }

    @Override
    public final CamcorderProfile getCamcorderProfile(int cameraId, int quality) {
        return CamcorderProfile.get(cameraId, quality);
    }

    /**
     * The map holds the last index at which each frame began a step. When a frame reappears, the
     * distance back to its previous index is taken as the cycle length. A cycle is kept only if
     * the whole cycle repeats right away. For example, twelve identical frames give a cycle length
     * of 1 at each step: the first frame and nine repeats are copied, and the last two are
     * dropped, leaving 10 frames.
     */
    @Override
    public final StackTraceElement[] collapseRepeatedFrames(StackTraceElement[] frames) {
        HashMap lastIndices = new HashMap();
        StackTraceElement[] trimmed = new StackTraceElement[frames.length];
        int trimmedLength = 0;
        int runLength = 1;
        int lastHandled;
        for (int index = 0; index < frames.length; index = lastHandled + 1) {
            StackTraceElement frame = frames[index];
            Integer previous = (Integer) lastIndices.get(frame);
            handled: {
                if (previous != null) {
                    int previousIndex = previous.intValue();
                    int sequenceLength = index - previousIndex;
                    // The candidate repeat must fit within the array, otherwise it cannot be
                    // compared and the frame is copied on its own.
                    if (index + sequenceLength <= frames.length) {
                        int offset = 0;
                        while (true) {
                            if (offset >= sequenceLength) {
                                // The frames since the previous occurrence repeat here; copy them only while the run is short
                                int copyLength = index - previous.intValue();
                                if (runLength < 10) {
                                    System.arraycopy(frames, index, trimmed, trimmedLength, copyLength);
                                    trimmedLength += copyLength;
                                    runLength++;
                                }
                                // The loop resumes after the whole repeated block, whether or not
                                // it was copied, so frames inside a dropped repeat are never
                                // looked at one by one.
                                lastHandled = index + copyLength - 1;
                                break handled;
                            }
                            if (!frames[previousIndex + offset].equals(frames[index + offset])) {
                                break;
                            }
                            offset++;
                        }
                    }
                }
                // Any frame that does not start a full repeat is kept, and the run count resets to
                // 1, so a cycle's repeats are counted only while they are back to back.
                trimmed[trimmedLength] = frames[index];
                trimmedLength++;
                runLength = 1;
                lastHandled = index;
            }
            lastIndices.put(frame, Integer.valueOf(index));
        }
        StackTraceElement[] result = new StackTraceElement[trimmedLength];
        System.arraycopy(trimmed, 0, result, 0, trimmedLength);
        // The original array comes back unchanged when nothing was dropped, and a right-sized copy
        // is returned only when trimming happened.
        return trimmedLength < frames.length ? result : frames;
    }

    @Override
    public final boolean hasCamcorderProfile(int cameraId, int quality) {
        return CamcorderProfile.hasProfile(cameraId, quality);
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        switch (this.kind) {
            case 1:
                CleanerRegistry cleanerRegistry = new CleanerRegistry();
                ReferenceChain referenceChain = new ReferenceChain(1);
                ReferenceQueue referenceQueue = cleanerRegistry.queue;
                Set set = cleanerRegistry.references;
                // The registry's own reference is put in its set before the thread starts, so the
                // cleanup task sees it from the first poll.
                set.add(new CleanerReference(cleanerRegistry, referenceQueue, set, referenceChain));
                CleanupTask task = new CleanupTask(referenceQueue, 9, set);
                Thread thread = new Thread(task, "MlKitCleaner");
                // As a daemon thread, it does not keep the process alive on exit.
                thread.setDaemon(true);
                thread.start();
                return cleanerRegistry;
            default:
                return AnalyticsConnectorRegistrar._lambda$getComponents$0(componentContainer);
        }
    }

    /**
     * Each case first calls get() on one holder and discards the result, then reads the value it
     * returns. Boxed values are null-checked. Cases 12 and 14 unbox a Long and narrow it to int,
     * keeping only the low 32 bits.
     */
    @Override
    public final Object getFlagValue() {
        switch (this.kind) {
            case 8: {
                s7_2.b.get();
                Boolean flag = (Boolean) u7_2.a.a();
                Objects.requireNonNull(flag);
                return flag;
            }
            case 9: {
                h7_2.b.get();
                Boolean flag = (Boolean) j7_2.b.a();
                Objects.requireNonNull(flag);
                return flag;
            }
            case 10: {
                a7_2.b.get();
                Long value = (Long) c7.y.a();
                Objects.requireNonNull(value);
                return value;
            }
            case 11: {
                a7_2.b.get();
                Long value = (Long) c7.k.a();
                Objects.requireNonNull(value);
                return value;
            }
            case 12: {
                a7_2.b.get();
                return (int) ((Long) c7.o.a()).longValue();
            }
            case 13: {
                a7_2.b.get();
                Long value = (Long) c7.i.a();
                Objects.requireNonNull(value);
                return value;
            }
            case 14: {
                a7_2.b.get();
                return (int) ((Long) c7.z.a()).longValue();
            }
            default: {
                m7_2.b.get();
                Boolean flag = (Boolean) o7_2.b.a();
                Objects.requireNonNull(flag);
                return flag;
            }
        }
    }
}
