package app.icons;

public final class PlaceholderTen {
}
