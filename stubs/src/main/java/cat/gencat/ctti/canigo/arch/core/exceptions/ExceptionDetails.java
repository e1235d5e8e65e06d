package cat.gencat.ctti.canigo.arch.core.exceptions;

/**
 * Stand-in for the ExceptionDetails of the core module, which no registry serves: the details of
 * an error, here its text alone.
 */
public class ExceptionDetails {

    private final String details;

    public ExceptionDetails(String details) {
        this.details = details;
    }

    @Override
    public String toString() {
        return details;
    }
}
