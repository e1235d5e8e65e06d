package cat.gencat.ctti.canigo.arch.core.exceptions;

import java.text.MessageFormat;

/**
 * Stand-in for the ModuleException of the core module, which no registry serves: the checked
 * exception of the modules. Its message is the message code with its arguments applied, or the
 * text of its ExceptionDetails; the cause is the Throwable's own.
 */
public class ModuleException extends Exception {

    private static final long serialVersionUID = 1L;

    public ModuleException(String code) {
        super(code);
    }

    public ModuleException(String code, Object[] args) {
        super(MessageFormat.format(code, args));
    }

    public ModuleException(ExceptionDetails exceptionDetails) {
        super(String.valueOf(exceptionDetails));
    }

    public ModuleException(Throwable cause, String code) {
        super(code, cause);
    }

    public ModuleException(Throwable cause, String code, Object[] args) {
        super(MessageFormat.format(code, args), cause);
    }

    public ModuleException(Throwable cause, ExceptionDetails exceptionDetails) {
        super(String.valueOf(exceptionDetails), cause);
    }
}
