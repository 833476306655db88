package app.hud;

import app.dispatch.ConsumerAdapter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.l_2;

import com.dorvano.client.glasses.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeMap;
import com.facebook.react.runtime.ReactInstance;
import com.facebook.react.uimanager.UIConstantsProviderBinding;
import com.facebook.react.uimanager.z0_2;
import com.facebook.react.views.progressbar.ReactProgressBarViewManager;
import com.facebook.react.views.scroll.ReactHorizontalScrollContainerViewManager;
import com.syvonia.jfkit.layout.OptionalView;
import com.syvonia.jfkit.utilities.Utilities;
import com.swmansion.gesturehandler.react.RNGestureHandlerButtonViewManager;
import com.swmansion.gesturehandler.react.RNGestureHandlerRootViewManager;

import di.ParcelCreator;

import di.ResultListener;

import surface.FrameRequest;

import callback.CameraChangeCallback;

import java.io.File;
import java.util.Set;

import javax.inject.Provider;

import runtime.InstanceHolder;

import assistance.AssistanceHudFragment;

import setup.SetupOptions;

import config.ConnectionConfig;

import common.ExecutorProvider;

import surface.FrameRequestHandler;

import events.EventCallback;

import tasks.PendingTask;
import tasks.TaskContinuation;

import components.ComponentContainer;

import logging.CrashLogger;

import pairs.KeyValuePair;

import registry.EntryPublisher;
import registry.EntryRegistry;
import registry.RegistryEntry;

import report.CrashReport;

/**
 * One class serves many interfaces; kind picks the view in e() and the view manager in get(), and
 * the other callbacks never read it.
 */
public final class AssistanceViewFactory implements OptionalView.Builder, TaskContinuation, UIConstantsProviderBinding.DefaultEventTypesProvider, CameraChangeCallback, AssistanceHudFragment, EventCallback, Utilities.IfLetBlock, ResultListener, Provider, FrameRequestHandler {

   public AssistanceViewFactory(int kind) {
      this.kind = kind;
   }

   @Override
   public void onError(Exception error) {
   }

   /**
    * Returns false only when enqueueing failed; once enqueued it returns true, even if the report
    * file cannot be deleted.
    */
   @Override
   public final Object handleCrashReport(PendingTask reportTask) {
      if (!reportTask.isSuccessful()) {
         Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", reportTask.getException());
         return false;
      } else {
         // The result is read only after isSuccessful, so a failed task's result is never cast.
         CrashReport report = (CrashReport)reportTask.getResult();
         CrashLogger logger = CrashLogger.INSTANCE;
         logger.debug("Crashlytics report successfully enqueued to DataTransport: " + report.reportId);
         File reportFile = report.reportFile;
         if (reportFile.delete()) {
            logger.debug("Deleted report file: " + reportFile.getPath());
            return true;
         } else {
            // A leftover report file is logged as a warning, not treated as failure.
            logger.warn("Crashlytics could not delete report file: " + reportFile.getPath(), (Throwable)null);
            return true;
         }
      }
   }

   @Override
   public final Object provideComponent(ComponentContainer componentContainer) {
      Set elements = componentContainer.setOf(ParcelCreator.forClass(RegistryEntry.class));
      EntryRegistry registry = EntryRegistry.instance;
      // the shared registry is created lazily with double-checked locking
      if (registry == null) {
         // Reading again inside the lock stops two threads that both saw null from each creating a
         // registry.
         synchronized (EntryRegistry.class) {
            registry = EntryRegistry.instance;
            if (registry == null) {
               registry = new EntryRegistry(0);
               EntryRegistry.instance = registry;
            }
         }
      }
      // Each call gives a new publisher, but all of them share the one registry.
      return new EntryPublisher(elements, registry);
   }

   @Override
   public final void dismissDialog(@NonNull Object dialog) {
      // dialog must be an l_2, or the cast throws ClassCastException. Only a dialog still showing
      // is dismissed, so a second call does nothing.
      if(((l_2) dialog).isShowing()){
         ((l_2) dialog).dismiss();
      }
   }

   @Override
   public final void attachSurface(@NonNull FrameRequest request) {
      SurfaceTexture surfaceTexture = new SurfaceTexture(0);
      // Buffers default to the requested frame width and height.
      surfaceTexture.setDefaultBufferSize(request.size.getWidth(), request.size.getHeight());
      // the texture only backs the surface, so it is not bound to a GL context
      surfaceTexture.detachFromGLContext();
      Surface surface = new Surface(surfaceTexture);
      // The surface and its texture are handed on together to ConsumerAdapter; neither is released
      // here.
      request.provideSurface(surface, ExecutorProvider.get(), new ConsumerAdapter(
              surface, 4, surfaceTexture)
      );
   }

   @Override
   public final View e(@NonNull Context context) {
      // Kinds 0 to 15 are toolbar icons, with 5 and 6 as floating buttons; every other kind, 17
      // included, is the divider.
      switch (this.kind){
         case 0: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_photo_sharing);
         }
         case 1: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_shapes);
         }
         case 2: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_shape_v);
         }
         case 3: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_shape_x);
         }
         case 4: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_text);
         }
         case 5: {
            ImageButton button = HudButtonFactory.createBaseButton(context);
            HudButtonFactory.applySize(context, button, R.dimen.assistance_floating_button_size, R.dimen.assistance_floating_button_size);
            button.setImageResource(R.drawable.assistance_floating_button_speech);
            return button;
         }
         case 6: {
            ImageButton button = HudButtonFactory.createBaseButton(context);
            HudButtonFactory.applySize(context, button, R.dimen.assistance_floating_button_size, R.dimen.assistance_floating_button_size);
            button.setImageResource(R.drawable.assistance_floating_button_stop);
            return button;
         }
         case 7: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_augmented_reality);
         }
         case 8: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_camera);
         }
         case 9: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_cancel);
         }
         case 10: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_chat_message);
         }
         case 11: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_recycle_bin);
         }
         case 12: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_take_picture);
         }
         case 13: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_torch);
         }
         case 14: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_undo);
         }
         case 15: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_zoom);
         }
         default: {
            ImageButton button = HudButtonFactory.createBaseButton(context);
            // Unlike the square buttons, the two sizes differ: divider thickness and toolbar
            // button size.
            HudButtonFactory.applySize(context, button, R.dimen.assistance_toolbar_buttons_divider_thickness, R.dimen.assistance_toolbar_button_size);
            button.setImageResource(R.drawable.assistance_toolbar_buttons_divider);
            return button;
         }
      }
   }

   @Override
   public boolean handleEvent(int first, int second, int third, int fourth, int fifth) {
      // The event is never handled, whatever the arguments.
      return false;
   }

   // javax.inject.Provider
   @Override
   @NonNull
   public Object get() {
      // Kinds 25, 26 and 28 get their own manager, and every other kind gets a
      // ReactProgressBarViewManager. A new instance is made on each call.
      switch (this.kind){
         case 25 :{
            return new RNGestureHandlerRootViewManager();
         }
         case 26 : {
            return new RNGestureHandlerButtonViewManager();
         }
         case 28 : {
            return new ReactHorizontalScrollContainerViewManager();
         }
         default : {
            return new ReactProgressBarViewManager();
         }
      }
   }

   @Override
   @NonNull
   public NativeMap getDefaultEventTypes() {
      // read only so that ReactInstance is loaded first
      InstanceHolder complexGetter = ReactInstance.h;
      // The map always holds exactly these two keys.
      KeyValuePair[] pairs = new KeyValuePair[2];

      pairs[0] = new KeyValuePair("bubblingEventTypes", z0_2.a);
      pairs[1] = new KeyValuePair("directEventTypes", z0_2.b);

      // The pairs become a map first, then a NativeMap for React Native.
      return Arguments.makeNativeMap(ConnectionConfig.toMap(pairs));
   }

   /**
    * The options are not read; such instances always have kind 17, so e() builds the divider and
    * get() a ReactProgressBarViewManager.
    */
   public AssistanceViewFactory(SetupOptions options) {
      this.kind = 17;
   }

   /**
    * Set once at construction; e() and get() read it on every call.
    */
   public final int kind;
}
