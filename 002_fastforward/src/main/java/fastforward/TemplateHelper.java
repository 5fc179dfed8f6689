package fastforward;

import com.zalnenex.blox.BloxContext;
import com.zalnenex.blox.BloxContextFactory;
import com.zalnenex.blox.ContainerBlox;
import com.zalnenex.blox.form.FormBlox;
import com.zalnenex.blox.form.IFormBlox;
import com.zalnenex.blox.uimodel.core.ModelException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Static helpers for template JSPs. They expect the request attributes "template" and "report",
 * and the session attribute "aas.bloxContext".
 */
public class TemplateHelper
{
    
    /**
     * Apply saved parameterValues
     * @param jspContext JspContext for this JSP
     * @throws ModelException
     */
    public static void applySavedParameters( PageContext jspContext )
    throws ModelException
    {
        BloxContext bc = (BloxContext)jspContext.getSession().getAttribute( "aas.bloxContext" );
        HttpServletRequest request = (HttpServletRequest)jspContext.getRequest();
        Report report = (Report)request.getAttribute( "report" );
        TemplateImpl template = (TemplateImpl)request.getAttribute( "template" );
        Parameter[] params = template.getParameters();
        for( int i=0; params != null && i<params.length; i++ ){
            Parameter param = params[ i ];
            // The Blox is found by parameter name. A missing one is skipped, but one that is not
            // an IFormBlox fails the cast.
            IFormBlox fb = (IFormBlox)bc.getBlox( param.getName() );
            String[] values = report.getParameterValues( param.getName() );

            // Set the saved values onto the Blox and tell it to change
            if( fb != null && values != null && values.length > 0 ){
                // Only non-empty saved values are applied. Otherwise the control keeps its current
                // values.
                fb.setFormValues( report.getParameterValues( param.getName() ) );
                fb.changed();
            }
        }
    }

    /**
     * Render controls for the given jsp, using the parameters of the template request attribute.
     * @param jspContext JspContext for this JSP
     */
    public static void renderControls( PageContext jspContext )
    throws Exception
    {
        JspWriter out = jspContext.getOut();
        HttpServletRequest request = (HttpServletRequest)jspContext.getRequest();
        TemplateImpl template = (TemplateImpl)request.getAttribute( "template" );
        int count = 0;
        Parameter[] params = template.getParameters();
        for( int i=0; params != null && i<params.length; i++ ){
            Parameter param = params[ i ];
            // The Blox is read from the page attribute named after the parameter. Non-FormBlox
            // values are skipped without producing a row.
            ContainerBlox cBlox = (ContainerBlox)jspContext.getAttribute( param.getName() );
            if( cBlox instanceof FormBlox ){
                FormBlox fBlox = (FormBlox)cBlox;
                // count advances only for rendered rows, so stripes alternate correctly: first row
                // even, second odd.
                String cssClass = (count % 2 == 0 ? "clsFFParamEven" : "clsFFParamOdd");
                out.print( "<tr class=\"" + cssClass + "\">" +
                           "<td>" + nobreak( param.getLabel() ) + "&nbsp;" + "</td>" +
                           "<td width=\"80%\">" );
                // Registers this request with the Blox context before the form Blox renders into
                // the same writer.
                fBlox.render( BloxContextFactory.getBloxContext( jspContext.getRequest(), jspContext.getResponse() ).registerRequest( jspContext.getRequest(), jspContext.getResponse() ), out );
                out.println( "</td></tr>" );
                count++;
            }
        }
    }
    
        /**
         * Replaces each space with "&nbsp;" so a label stays on one line. For example, "Start
         * date" becomes "Start&nbsp;date". Other characters pass through unchanged, and null text
         * throws.
         */
        private static String nobreak( String text )
        {
            StringBuffer newText = new StringBuffer( text.length() );
            for( int i=0; i<text.length(); i++ ){
                if( text.charAt( i ) == ' ' ){
                    newText.append( "&nbsp;" );
                }else{
                    newText.append( text.charAt( i ) );
                }
            }
            return newText.toString();
        }

}
