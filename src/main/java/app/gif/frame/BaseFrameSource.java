/*
 * Abstract base that adds nothing; subclasses implement both FrameSource methods.
 */
package app.gif.frame;

public abstract class BaseFrameSource implements FrameSource {

}
