package json.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记字段是否参与序列化和反序列化。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Expose {

  /**
   * 为true时该字段参与序列化。<br>
   * <p>
   * 默认:  <code>true</code>
   */
  public boolean serialize() default true;

  /**
   * 为true时该字段参与反序列化。<br>
   * <p>
   * 默认: <code>true</code>
   */
  public boolean deserialize() default true;

}
