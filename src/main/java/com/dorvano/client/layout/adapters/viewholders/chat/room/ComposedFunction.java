package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.view.View;

import com.dorvano.client.databinding.ContainerFrameBinding;

import h0.m2_2;
import h0.o2_2;
import h0.x0_2;

import java.util.ArrayList;
import java.util.List;

import s.a_2;

import y.c1_2;
import y.n1_2;
import y.s0_2;

import yf.db_2;
import yf.ef_2;

/**
 * One class serves several callbacks, chosen by kind. The type expected in argument depends on
 * kind, so a mismatched pair fails with a ClassCastException inside apply.
 */
public final class ComposedFunction extends Object
implements a_2
{
	public final int kind;
	public final Object argument;

	public ComposedFunction(
		int kind,
		Object argument)
	{
		super();
		this.kind = kind;
		this.argument = argument;
	}

	@Override
	public final Object apply(Object value)
	{
		Object result = null;

		switch (kind)
		{
			// Kind 0 passes the frame's container view to the wrapped function.
			case 0:
			{
				ContainerFrameBinding v =
				(ContainerFrameBinding)value;

				View parent = v.container;
				a_2 function = (a_2)argument;

				result = function.apply(parent);
			}break;

			case 1:
			{
				k1.c_2 observer =
				(k1.c_2)argument;

				Void nothing =
				(Void)value;

				observer.b(k1.h_2.STREAMING);

				result = null;
			}break;

			default:
			{
				n1_2 session =
				(n1_2)argument;

				Void nothing =
				(Void)value;

				c1_2 cameraConfig = session.e;
				int sessionState = session.j;

				// Only state 2 does anything here; in any other state the session is left
				// unchanged and null is returned.
				if (sessionState == 2)
				{
					List<x0_2> captureSurfaces =
					session.i.b();

					ArrayList<o2_2> processorSurfaces =
					new ArrayList<>();

					// Each surface is checked before it is cast.
					for (x0_2 captureSurface : captureSurfaces)
					{
						ef_2.a(
							"Surface must be SessionProcessorSurface",
							(captureSurface instanceof o2_2));

						processorSurfaces.add((o2_2)captureSurface);
					}

					session.h = new s0_2(cameraConfig, processorSurfaces);

					db_2.a("ProcessingCaptureSession", "== onCaptureSessinStarted (id = " + session.o + ")");
					session.a.g(session.h);
					// The state becomes 3 before the pending request and k_2 are passed on, so
					// those calls already run in the new state.
					session.j = 3;

					m2_2 pendingRequest = session.g;

					if (pendingRequest != null) {
						session.h(pendingRequest);
					}

					if (session.k_2 != null) {
						session.e(session.k_2);
						// Cleared right after use, so the same value is passed on at most once.
						session.k_2 = null;
					}
				}

				result = null;
			}break;
		}

		return result;
	}
}
