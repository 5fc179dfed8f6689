/*
 * Single check applied to a ReportData, whose failures may surface as ServerBloxException.
 */
package fastforward;

import com.zalnenex.blox.ServerBloxException;

public interface ReportValidator {

    public void validate(ReportData reportData) throws ServerBloxException;
}
