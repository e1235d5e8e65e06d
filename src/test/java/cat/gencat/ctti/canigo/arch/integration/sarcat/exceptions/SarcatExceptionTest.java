/*
 * Checks that each of seven SarcatException constructors yields an instance that can be thrown as
 * SarcatException. Each test throws a freshly built instance, and the expected attribute passes it
 * only when that type comes out. A new ExceptionDetails is made before every test for the
 * details-based forms, and the error-code forms share one code string. The last test also checks
 * the message text and the kept cause for the class, method and cause constructor.
 */
package cat.gencat.ctti.canigo.arch.integration.sarcat.exceptions;

import cat.gencat.ctti.canigo.arch.core.exceptions.ExceptionDetails;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SarcatExceptionTest {

    /**
     * Rebuilt before each test so no test sees details changed by another.
     */
    private ExceptionDetails exceptionDetails;
    /**
     * The same code is passed to every error-code form; only construction is tested, not any
     * message lookup.
     */
    private String errorCode = "error.code";

    /**
     * Setting up the environment for testing SarcatException.
     */
    @Before
    public void settingUp() {

        exceptionDetails = new ExceptionDetails("exceptionDetails");
    }

    /**
     * {@link cat.gencat.ctti.canigo.arch.integration.sarcat.exceptions.SarcatException#SarcatException(ExceptionDetails)}.
     *
     * @throws SarcatException
     *             SarcatException
     */
    @Test(expected = SarcatException.class)
    public void testSarcatExceptionExceptionDetails() throws SarcatException {

        // Throwing instead of asserting is what the expected attribute checks; a constructor that
        // threw some other exception type would fail the test.
        throw new SarcatException(this.exceptionDetails);
    }

    /**
     * {@link cat.gencat.ctti.canigo.arch.integration.sarcat.exceptions.SarcatException#SarcatException(String, Object[])}.
     *
     * @throws SarcatException
     *             SarcatException
     */
    @Test(expected = SarcatException.class)
    public void testSarcatExceptionStringObjectArray() throws SarcatException {

        // One empty string is the only message argument.
        throw new SarcatException(this.errorCode, new String[] { "" });
    }

    /**
     * {@link cat.gencat.ctti.canigo.arch.integration.sarcat.exceptions.SarcatException#SarcatException(String)}.
     *
     * @throws SarcatException
     *             SarcatException
     */
    @Test(expected = SarcatException.class)
    public void testSarcatExceptionString() throws SarcatException {

        throw new SarcatException(this.errorCode);
    }

    /**
     * {@link cat.gencat.ctti.canigo.arch.integration.sarcat.exceptions.SarcatException#SarcatException(Throwable, ExceptionDetails)}.
     *
     * @throws SarcatException
     *             SarcatException
     */
    @Test(expected = SarcatException.class)
    public void testSarcatExceptionThrowableExceptionDetails() throws SarcatException {

        // A bare RuntimeException serves as cause; it is not examined here.
        throw new SarcatException(new RuntimeException(), this.exceptionDetails);
    }

    /**
     * {@link cat.gencat.ctti.canigo.arch.integration.sarcat.exceptions.SarcatException#SarcatException(Throwable, String, Object[])}.
     *
     * @throws SarcatException
     *             SarcatException
     */
    @Test(expected = SarcatException.class)
    public void testSarcatExceptionThrowableStringObjectArray() throws SarcatException {

        throw new SarcatException(new RuntimeException(), this.errorCode, new String[] { "" });
    }

    /**
     * {@link cat.gencat.ctti.canigo.arch.integration.sarcat.exceptions.SarcatException#SarcatException(Throwable, String)}.
     *
     * @throws SarcatException
     *             SarcatException
     */
    @Test(expected = SarcatException.class)
    public void testSarcatExceptionThrowableString() throws SarcatException {

        throw new SarcatException(new RuntimeException(), this.errorCode);
    }

    /**
     * {@link cat.gencat.ctti.canigo.arch.integration.sarcat.exceptions.SarcatException#SarcatException(String, String, String, Throwable)} .
     *
     * @throws SarcatException
     *             SarcatException
     */
    @Test(expected = SarcatException.class)
    public void testSarcatExceptionStringStringStringThrowable() throws SarcatException {

        // Argument order is class name, method name, cause text, then throwable, which the message
        // check below relies on.
        throw new SarcatException("classe", "metode", "causa", new RuntimeException());
    }

    /**
     * The message of the form with class, method and cause names all three; the cause is kept.
     */
    @Test
    public void testSarcatExceptionMessageNamesClassMethodAndCause() {

        RuntimeException cause = new RuntimeException();
        SarcatException exception = new SarcatException("classe", "metode", "causa", cause);
        // The pieces are joined as class + "." + method + ": " + cause text, so "classe", "metode"
        // and "causa" give "classe.metode: causa".
        Assert.assertEquals("classe.metode: causa", exception.getMessage());
        // The very same instance, not an equal copy, must come back as the cause.
        Assert.assertSame(cause, exception.getCause());
    }
}
