/*
 * Holds one feed ad's content and its two reporters in plain fields, each written and read through
 * its own accessor pair, with no checks.
 */
package cn.alletia.nga.properties;

/**
 * One feed ad: its content and the reporters the app calls about it.
 */
public class NGAAdInfo
{
    /**
     * Typed as Object, so a reader must know the concrete type and cast it.
     */
    private Object content;
    private NGAAdInfoStateReporter stateReporter;
    private NGAAdInfoEventStateReporter eventStateReporter;

    public Object getContent()
    {
        return content;
    }

    public void setContent(Object content)
    {
        this.content = content;
    }

    public NGAAdInfoStateReporter getStateReporter()
    {
        return stateReporter;
    }

    public void setStateReporter(NGAAdInfoStateReporter stateReporter)
    {
        this.stateReporter = stateReporter;
    }

    public NGAAdInfoEventStateReporter getEventStateReporter()
    {
        return eventStateReporter;
    }

    public void setAdInfoEventStateReporter(NGAAdInfoEventStateReporter eventStateReporter)
    {
        this.eventStateReporter = eventStateReporter;
    }
}
