package app.icons;

public final class PlaceholderEight {
}
