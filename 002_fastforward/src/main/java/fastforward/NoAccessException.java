/*
 * Localized exception whose resource number and message values pass straight to
 * LocalizedException.
 */
package fastforward;

import com.zalnenex.util.LocalizedException;

public class NoAccessException extends LocalizedException {

    public NoAccessException(int resource, Object[] values) {
        super(resource, values);
    }
}
