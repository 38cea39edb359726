package cn.syvatec.leas.event;

/**
 * Error whose message is sent back to the browser as a JSON reply.
 */
public class JSONMessageException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JSONMessageException(String message) {
        super(message);
    }
}
