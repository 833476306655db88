/*
 * Fills a Strings.Description with the fields of one object; each call to a writes them as named
 * pairs through chained p calls. The kind and target are fixed at construction and read on every
 * call.
 */
package format;

import com.dorvano.client.workflows.ThemeParameters;
import com.dorvano.client.workflows.WorkflowsParameters;
import com.syvonia.jfkit.data.Strings;

/**
 * Adds the fields of target to a description; kind selects the type of target (2 workflows
 * parameters, 3 their theme), and a mismatch throws ClassCastException.
 */
public final class ToStringFunction implements Strings.DescriptionBlock {
    public final int kind;
    public final Object target;

    public ToStringFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void a(Strings.Description description) {
        switch (kind) {
            case 2: {
                WorkflowsParameters parameters = (WorkflowsParameters) target;
                description.p("serverUrl", parameters.serverUrl)
                        .p("lang", parameters.lang)
                        .p("jwtToken", parameters.jwtToken)
                        .p("workflowId", parameters.workflowId)
                        .p("executionId", parameters.executionId)
                        .p("theme", parameters.theme);
                // Without this return, case 2 would fall into default and cast the
                // WorkflowsParameters to ThemeParameters.
                return;
            }
            // Any kind other than 2, not only 3, is read as a theme.
            default: {
                ThemeParameters theme = (ThemeParameters) target;
                description.p("primaryColor", theme.primaryColor)
                        .p("secondaryColor", theme.secondaryColor);
            }
        }
    }
}
