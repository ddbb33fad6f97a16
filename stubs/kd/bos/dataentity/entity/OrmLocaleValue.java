// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.dataentity.entity;

/** The value of a multi-language text field. */
public class OrmLocaleValue extends LocaleString {
    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String localeValue) {
        super(localeValue);
    }
}
