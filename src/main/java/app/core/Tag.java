package app.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The protobuf field annotation of a field descriptor: field number and integer encoding. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Tag {
    int tag();

    IntEncoding intEncoding() default IntEncoding.DEFAULT;
}
