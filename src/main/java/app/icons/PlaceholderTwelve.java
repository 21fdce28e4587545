package app.icons;

public final class PlaceholderTwelve {
}
