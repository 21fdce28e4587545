package app.icons;

public final class PlaceholderNine {
}
