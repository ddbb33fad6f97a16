// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractBillPlugIn extends AbstractFormPlugin {
}
