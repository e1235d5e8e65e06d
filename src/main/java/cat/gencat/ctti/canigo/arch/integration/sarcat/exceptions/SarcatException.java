/*
 * Exception of the Sarcat module. The first six constructors pass their arguments unchanged to the
 * matching ModuleException constructor. The last one builds a single message from class, method
 * and cause text.
 */
package cat.gencat.ctti.canigo.arch.integration.sarcat.exceptions;

import cat.gencat.ctti.canigo.arch.core.exceptions.ExceptionDetails;
import cat.gencat.ctti.canigo.arch.core.exceptions.ModuleException;

/**
 * Excepción <code>ModuleException</code> del módulo Sarcat.
 *
 */
@SuppressWarnings("javadoc")
@Deprecated
public class SarcatException extends ModuleException { // NOSONAR

    private static final long serialVersionUID = 1L;

    public SarcatException(ExceptionDetails exceptionDetails) {
        super(exceptionDetails);
    }

    public SarcatException(String code, Object[] args) {
        super(code, args);
    }

    public SarcatException(String code) {
        super(code);
    }

    public SarcatException(Throwable cause, ExceptionDetails exceptionDetails) {
        super(cause, exceptionDetails);
    }

    public SarcatException(Throwable cause, String code, Object[] args) {
        super(cause, code, args);
    }

    public SarcatException(Throwable cause, String code) {
        super(cause, code);
    }

    /**
     * El mensaje indica la clase, el método y la causa del error.
     */
    public SarcatException(String classe, String metode, String causa, Throwable cause) {
        // For example, classe "Foo", metode "bar" and causa "timeout" give the message "Foo.bar:
        // timeout", which is kept with the Throwable as its cause; a null part shows up as the
        // text "null".
        super(cause, classe + "." + metode + ": " + causa);
    }
}
