/*
 * Callback told when a tool changes, receiving the tool and a string.
 */
package app.selsano;

public interface ShapeCreatorListener {
    void onCreatorChanged(SelsaNoTool selsaNoTool, String str);
}
