/*
 * Builds entries for the parent UserProperty, using "update_or_create" as the operation when none
 * is given. Public constructors take only reserved attributes, whose toString supplies the
 * "$"-prefixed key, while plain string attribute names are accepted only by the private
 * constructors.
 */
package io.jaldafen.android.lib.models;

/**
 * User property representation.
 */
public class CarrotUserProperty extends UserProperty {

    private CarrotUserProperty(String attribute, String value) {
        super("update_or_create", attribute, value);
    }

    private CarrotUserProperty(String operation, String attribute, String value) {
        super(operation, attribute, value);
    }

    public CarrotUserProperty(ReservedAttribute attribute, String value) {
        // Passes the enum on to the four-argument constructor, which turns it into its text, so
        // EMAIL is stored as "$email".
        this("update_or_create", attribute, value);
    }

    public CarrotUserProperty(String operation, ReservedAttribute attribute, String value) {
        super(operation, attribute.toString(), value);
    }

    enum ReservedAttribute {
        NAME("$name"),
        PHONE("$phone"),
        EMAIL("$email");

        private final String text;

        ReservedAttribute(final String _text) {
            this.text = _text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
