package app.icons;

public final class PlaceholderThirteen {
}
