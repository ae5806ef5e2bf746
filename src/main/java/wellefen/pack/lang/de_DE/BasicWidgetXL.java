package wellefen.pack.lang.de_DE;

/**
 * Large widget showing the message layout, in a dark or a light variant.
 */
public final class BasicWidgetXL extends WidgetProviderBase
{
    /**
     * Any change to the two message layouts affects both BasicWidget and this widget.
     */
    @Override
    protected int getLayoutResId(boolean darkTheme)
    {
        // we use the same layout as the BasicWidget class
        return darkTheme
            ? R.layout.widget_dark_message
            : R.layout.widget_message;
    }
}
