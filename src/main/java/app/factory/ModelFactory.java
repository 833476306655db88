/*
 * Serves several unrelated interface contracts from one class, with the int kind fixed at
 * construction selecting which value b returns. Model instances come from reflection on the
 * no-argument constructor. Callers reach it directly through a, or through d and e, which only
 * convert or drop their extra arguments before delegating. Other members parse a numeric id from a
 * path, recycle bitmaps, build a two-step result from a versions source, and give empty answers to
 * menu callbacks. Of the three static slots, only instance is filled here, lazily.
 */
package app.factory;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.lifecycle.u0_2;
import androidx.lifecycle.w0_2;

import b9.c_2;

import com.google.android.gms.internal.measurement.a7_2;
import com.google.android.gms.internal.measurement.c7;
import com.google.android.gms.internal.measurement.e8_2;
import com.google.android.gms.internal.measurement.g8_2;
import com.google.android.gms.internal.measurement.n7_2;
import com.google.android.gms.internal.measurement.p7_2;
import com.google.android.gms.internal.measurement.r8_2;
import com.google.android.gms.internal.measurement.t8_2;
import com.google.android.gms.internal.measurement.u6_2;
import com.google.android.gms.internal.measurement.v6_2;
import com.google.android.gms.internal.measurement.w6_2;
import com.google.android.gms.internal.measurement.x6;

import app.media.codec.a0_2;

import java.lang.reflect.InvocationTargetException;

import la.d_2;

import o.l_2;
import o.w_2;

import rf.b;

import yf.n0_2;

public class ModelFactory implements w0_2, a0_2, w_2, b, c_2 {
  public static ModelFactory primaryInstance;
  public static ModelFactory secondaryInstance;
  public static ModelFactory instance;
  public final int kind;

  public ModelFactory(int kind) {
    this.kind = kind;
  }

  // Parses the number that follows the leading slash of the path
  public static final int parsePathId(d_2 source) {
    String path = source.b.getPath();
    if (path == null) {
      throw new IllegalStateException("Required value was null.");
    }
    // For a path "/42", substring(1) gives "42" and the result is 42; non-digits after the first
    // character make parseInt throw NumberFormatException.
    return Integer.parseInt(path.substring(1));
  }

  // Lazily created shared instance
  public static ModelFactory getInstance() {
    if (instance == null) {
      instance = new ModelFactory(26);
    }
    return instance;
  }

  @Override
  public u0_2 a(Class modelClass) {
    // Checked reflection failures are wrapped with the class in the message; an exception thrown
    // by the constructor itself arrives as InvocationTargetException.
    try {
      // Create an instance of the modelClass
      return (u0_2) modelClass.getDeclaredConstructor().newInstance();
    } catch (NoSuchMethodException e) {
      throw new RuntimeException("Cannot create an instance of " + modelClass, e);
    } catch (InstantiationException e) {
      throw new RuntimeException("Cannot create an instance of " + modelClass, e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException("Cannot create an instance of " + modelClass, e);
    } catch (InvocationTargetException e) {
      // Passed on unchanged, without wrapping
      throw ModelFactory.<RuntimeException>rethrow(e);
    }
  }

  // Flag values, selected by kind
  @Override
  public Object b() {
    // Each case calls get() on a static holder before reading one value with a(). A null value
    // throws NullPointerException at getClass() or longValue(), so null is never returned. Kind 26
    // from getInstance falls to default.
    switch (kind) {
      case 8: {
        e8_2.b.get();
        Boolean value = (Boolean) g8_2.h.a();
        value.getClass();
        return value;
      }
      case 9: {
        a7_2.b.get();
        // The int cast narrows the Long, so values outside the int range wrap instead of failing.
        return (int) ((Long) c7.f0.a()).longValue();
      }
      case 10: {
        a7_2.b.get();
        Long value = (Long) c7.K.a();
        value.getClass();
        return value;
      }
      case 11: {
        a7_2.b.get();
        Long value = (Long) c7.w.a();
        value.getClass();
        return value;
      }
      case 12: {
        v6_2.b.get();
        Boolean value = (Boolean) x6.a.a();
        value.getClass();
        return value;
      }
      case 13: {
        u6_2.b.get();
        Boolean value = (Boolean) w6_2.a.a();
        value.getClass();
        return value;
      }
      case 14: {
        a7_2.b.get();
        return (int) ((Long) c7.O.a()).longValue();
      }
      case 15: {
        n7_2.b.get();
        Boolean value = (Boolean) p7_2.c.a();
        value.getClass();
        return value;
      }
      default: {
        r8_2.b.get();
        Boolean value = (Boolean) t8_2.b.a();
        value.getClass();
        return value;
      }
    }
  }

  // Recycles the provided bitmap
  @Override
  public void c(Object bitmap) {
    ((Bitmap) bitmap).recycle();
  }

  @Override
  public u0_2 d(dn.d_2 modelClass, n3.b extras) {
    return e(n0_2.a(modelClass), extras);
  }

  @Override
  public u0_2 e(Class modelClass, n3.b extras) {
    return a(modelClass);
  }

  @Override
  public void h(l_2 menu, boolean allMenusAreClosing) {}

  @Override
  public a5.c_2 j(Context context, String moduleId, rf.a_2 versions) {
    a5.c_2 result = new a5.c_2();
    // A nonzero a gives c = -1 without querying b. Otherwise c becomes 1 only for a nonzero b,
    // e.g. a = 0 and b = 3 give c = 1.
    if ((result.a = versions.d(context, moduleId)) != 0) {
      result.c = -1;
      return result;
    }
    if ((result.b = versions.c(context, moduleId, true)) != 0) {
      result.c = 1;
    }
    return result;
  }

  @Override
  public boolean n(l_2 menu) {
    return false;
  }

  /**
   * T is inferred as RuntimeException at the call site, so the checked exception is thrown
   * undeclared; the erased cast has no runtime effect.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
