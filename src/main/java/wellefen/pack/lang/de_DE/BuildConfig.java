package wellefen.pack.lang.de_DE;

public final class BuildConfig {
}
