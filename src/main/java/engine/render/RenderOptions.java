package engine.render;

/** Drawing options of a screen; MenuScreen only holds fields of this type. */
public class RenderOptions {
}
