package json.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 为类或字段指定用于序列化和反序列化的适配器类。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface JsonAdapter {
  /**
   * 返回适配器类。
   */
  Class<?> value();

  /**
   * Returns whether the adapter returned from {@link #value()} is null safe.
   *
   * <p>The default value is {@code true}.
   */
  boolean nullSafe() default true;
}
