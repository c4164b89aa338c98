package EvdeVan;

/**
 * Signals a parsing error
 */

class ParseError extends ArchiveException
{

    /**
     * This constructor allows a parse error to be created with the appropriate
     * error code and message
     *
     * @param code the error code
     * @param message the error message
     */
    ParseError(int code, String message)
    {
        super(code, message);
    }
}
