package app.icons;

public final class PlaceholderEleven {
}
