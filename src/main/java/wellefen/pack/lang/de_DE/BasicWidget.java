package wellefen.pack.lang.de_DE;

/**
 * Widget showing the message layout, in a dark or a light variant.
 */
public class BasicWidget extends WidgetProviderBase
{
    @Override
    protected int getLayoutResId(boolean darkTheme)
    {
        // A true darkTheme selects the dark message layout, otherwise the light one.
        return darkTheme
            ? R.layout.widget_dark_message
            : R.layout.widget_message;
    }    
}
