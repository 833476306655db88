/*
 * Callback that FragmentRegistry.createAndNotify invokes with each fragment it builds.
 */
package app.chat;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface CreationListener {

	void onCreated(@NotNull IndicatorFragment fragment);
}
