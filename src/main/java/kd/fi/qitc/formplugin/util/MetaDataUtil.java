/*
 * Reads a form's runtime metadata and sorts its visible controls into three caller-supplied maps:
 * fields, toolbar buttons with their dropdown sub-items, and clickable labels or images. It also
 * opens a modal property-tree picker for a given entity. Controls inside an entry are keyed by the
 * entry's key, found by getEntryIdName walking up parent ids. getEntryIdName stores each resolved
 * chain in a map shared across one fetchBillAttributeInfo call. Visibility is checked against
 * every ancestor by isHiddenForParentContainer.
 */
package kd.fi.qitc.formplugin.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.cardentry.CardEntryAp;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.metadata.form.container.AdvConAp;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.util.StringUtils;

/*
* 根据单据获取可选择的字段，获取字段的方法
*/
public class MetaDataUtil {

    private static final Log log = LogFactory.getLog(MetaDataUtil.class);
    /**
     * Joins an entry's key and display name in the values cached by getEntryIdName; callers split
     * on it to get both parts back.
     */
    private static final String SPLIT_CHAR = "_and_";

    /**
     * 获取属性树结构信息
     * @param entityKey     元数据配置
     * @param entityName 元数据名字
     * @param key               控件key
     * @param iFormPlugin   表单插件
     * @param iFormView     表单视图
     * @param fieldconfiguration        字段配置
     */
    public static void getBillRule(String entityKey, String entityName, String key, IFormPlugin iFormPlugin, IFormView iFormView, String fieldconfiguration) {
        Map<String, Object> para = new HashMap<>();
        // Form opened as the picker; the custom params below are what it receives.
        para.put("formId", "bfqc_proptree");
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("entityKey", entityKey);
        showParameter.setCustomParam("entityName", entityName);
        showParameter.setCustomParam("includeEntity", "includeEntity");
        showParameter.setCustomParam("fieldconfiguration", fieldconfiguration);
        // The callback is only set for key "sourcefieldname", under action id
        // "sourcefieldnametree"; any other key leaves it null, and a null key throws on the equals
        // call.
        CloseCallBack closeCallBack = null;
        if (key.equals("sourcefieldname")) {
            closeCallBack = new CloseCallBack(iFormPlugin, "sourcefieldnametree");
        }
        showParameter.setCloseCallBack(closeCallBack);
        iFormView.showForm(showParameter);
    }

    /**
     * 获取单据上控件元数据字段信息
     * @param entityNumber
     * @param fieldInfoMap-字段控件
     * @param btnInfoMap-按钮控件
     * @param labelInfoMap-标签控件
     */
    public static void fetchBillAttributeInfo(String entityNumber, Map<String, Object> fieldInfoMap, Map<String, Object> btnInfoMap, Map<String, Object> labelInfoMap) {
        // 获取元数据模型
        String metaDataId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Form);
        FormMetadata formMetaData = (FormMetadata) MetadataDao.readRuntimeMeta(metaDataId, MetaCategory.Form);

        if (formMetaData == null) {
            log.error("获取设计时元数据异常(" + entityNumber + ")");
            return;
        }

        // Shared by every getEntryIdName call in this pass: the key is a comma-joined chain of
        // visited parent ids, and the value is "entryKey_and_entryName", or null when the chain
        // ended at a missing or hidden control.
        Map<String, String> entryIdNameMap = new HashMap<>();
        List<ControlAp<?>> items = formMetaData.getItems();
        for (ControlAp ctrlAp : items) {
            if (ctrlAp.isHidden()) {
                continue;
            }
            // Fresh for each control, so a newly cached chain holds only the ids walked for this
            // control.
            StringBuilder entryIds = new StringBuilder();
            //处理分录字段
            if (ctrlAp instanceof EntryFieldAp || ctrlAp instanceof CardEntryFieldAp) {
                String entryIdname = getEntryIdName(entryIdNameMap, ctrlAp.getParentId(), entryIds, formMetaData);
                // Null means no visible entry ancestor, so the field is left out.
                if (entryIdname == null) {
                    continue;
                }
                // Example: entry "entryentity" named "Details" with field "qty" named "Quantity"
                // gives key "entryentity.qty" and name "Details.Quantity"; if the entry name is
                // empty, split drops the trailing empty part and the name is just "Quantity".
                String ctrlApNumber = entryIdname.split(SPLIT_CHAR)[0] + "." + ctrlAp.getKey();
                String ctrlApName;
                if (entryIdname.split(SPLIT_CHAR).length > 1) {
                    ctrlApName = entryIdname.split(SPLIT_CHAR)[1] + "." + ctrlAp.getName().getLocaleValue();
                } else {
                    ctrlApName = ctrlAp.getName().getLocaleValue();
                }
                fieldInfoMap.put(ctrlApNumber, ctrlApName);
                continue;
            }
            // 判断隐藏条件
            if (isHiddenForParentContainer(ctrlAp, formMetaData)) {
                continue;
            }

            Class<?> clazz = ctrlAp.getClass();
            // Exact class match, so subclasses of BarItemAp fall through to the later branches.
            if (BarItemAp.class.equals(clazz)) {
                Map<String, String> info = new HashMap<>(3);
                // The parent is taken to be the toolbar, giving keys like "toolbarKey.itemKey".
                ControlAp<?> toolBar = formMetaData.getItem(ctrlAp.getParentId());
                String ctrlApNumber = toolBar.getKey() + "." + ctrlAp.getKey();
                String ctrlApName = toolBar.getName().getLocaleValue() + "." + ctrlAp.getName().getLocaleValue();
                ButtonAp btn = (ButtonAp) ctrlAp;
                //处理工具栏-下拉子菜单项
                List<DropdownItem> dropdownItems = btn.getDropdownItems();
                if (dropdownItems != null && dropdownItems.size() > 0) {
                    // Sub-items are added alongside the bar item itself, each under its own
                    // toolbar-prefixed key.
                    parseDropdownItems(clazz, toolBar, dropdownItems, btnInfoMap);
                }
                info.put("ctrlapname", ctrlApName);
                info.put("opkey", btn.getOperationKey());
                info.put("ctrlaptype", clazz.getSimpleName());
                btnInfoMap.put(ctrlApNumber, info);
            }else if (ctrlAp.getClass().equals(FieldAp.class) || ctrlAp.getClass().equals(AttachmentPanelAp.class)) {
                //处理非分录字段
                String ctrlApNumber = ctrlAp.getKey();
                // Only exact FieldAp and AttachmentPanelAp classes get here, stored under their
                // bare key.
                String ctrlApName = ctrlAp.getName().getLocaleValue();
                fieldInfoMap.put(ctrlApNumber, ctrlApName);
            }
            // 处理按钮控件
            else if (ctrlAp instanceof ButtonAp && (ctrlAp.getClass().equals(ButtonAp.class)
                    || (!(ctrlAp instanceof LabelAp) || ((LabelAp) ctrlAp).isClickable()) && (!(ctrlAp instanceof ImageAp) || ((ImageAp) ctrlAp).isClickable()))) {
                // Reached for ButtonAp instances: a plain ButtonAp always, and a subclass unless
                // it is a LabelAp or ImageAp that is not clickable.
                String ctrlApNumber;
                String ctrlApName;
                // Non-null when the button sits under an entry, card entry or advanced container;
                // its key then gets that container's key as prefix.
                String entryIdname = getEntryIdName(entryIdNameMap, ctrlAp.getParentId(), entryIds, formMetaData);
                // 处理分录按钮
                if (entryIdname != null) {
                    ctrlApNumber = entryIdname.split(SPLIT_CHAR)[0] + "." + ctrlAp.getKey();
                    if (entryIdname.split(SPLIT_CHAR).length > 1) {
                        ctrlApName = entryIdname.split(SPLIT_CHAR)[1] + "." + ctrlAp.getName().getLocaleValue();
                    } else {
                        ctrlApName = ctrlAp.getName().getLocaleValue();
                    }
                } else {
                    // 处理单据头运营栏
                    ctrlApNumber = ctrlAp.getKey();
                    ctrlApName = ctrlAp.getName().getLocaleValue();
                }
                // Labels and images go to labelInfoMap only when their visible setting mentions
                // "view" or "edit", and are otherwise dropped; other buttons go to fieldInfoMap.
                if (ctrlAp instanceof LabelAp || ctrlAp instanceof ImageAp) {
                    String ctrlApVisible=ctrlAp.getVisible();
                    if(StringUtils.isNotEmpty(ctrlApVisible)) {
                        if (ctrlApVisible.contains("view")||ctrlApVisible.contains("edit")){
                            labelInfoMap.put(ctrlApNumber, ctrlApName);
                        }
                    }
                } else {
                    fieldInfoMap.put(ctrlApNumber, ctrlApName);
                }
            }
        }
    }

    /**
     * 解析工具栏子菜单项
     * */
    private static void parseDropdownItems(Class<?> clazz,ControlAp<?> toolBar, List<DropdownItem> dropdownItems, Map<String, Object> btnInfoMap) {
        // Each item becomes "toolbarKey.itemKey" with the parent bar item's class name as type; a
        // key already in btnInfoMap is overwritten.
        for (DropdownItem item : dropdownItems) {
            Map<String, String> info = new HashMap<>(3);
            String ctrlApNumber = toolBar.getKey() + "." + item.getKey();
            String ctrlApName = toolBar.getName().getLocaleValue() + "." + item.getTitle().getLocaleValue();
            info.put("ctrlapname", ctrlApName);
            info.put("opkey", item.getOperationKey());
            info.put("ctrlaptype",clazz.getSimpleName());
            btnInfoMap.put(ctrlApNumber, info);
        }
    }

    /**
     * Any cached chain containing entryId returns its value, which may be null. Otherwise entryId
     * is appended to the chain; a missing or hidden control caches null. A plain container
     * recurses to its parent with the same builder, and an entry, card entry or advanced container
     * yields "key_and_name". Example: field under "flex1" under "entryentity" caches
     * "flex1,entryentity," so later controls under either id hit the cache.
     */
    private static String getEntryIdName(Map<String, String> entryIdNameMap, String entryId, StringBuilder entryIds, FormMetadata formMetadata) {
        String entryIdName = null;
        for (Map.Entry<String, String> entry : entryIdNameMap.entrySet()) {
            List<String> tempEntryIds = Arrays.asList(entry.getKey().split(","));
            if (tempEntryIds.contains(entryId)) {
                entryIdName = entry.getValue();
                return entryIdName;
            }
        }

        entryIds.append(entryId).append(',');
        ControlAp ctrlAp = formMetadata.getItem(entryId);
        if (ctrlAp == null || ctrlAp.isHidden()) {
            entryIdNameMap.put(entryIds.toString(), entryIdName);
            return entryIdName;
        }
        // EntryAp is matched exactly, while CardEntryAp and AdvConAp subclasses also stop the
        // walk.
        if (!ctrlAp.getClass().equals(EntryAp.class) && !(ctrlAp instanceof CardEntryAp) && !(ctrlAp instanceof AdvConAp)) {
            entryIdName = getEntryIdName(entryIdNameMap, ctrlAp.getParentId(), entryIds, formMetadata);
        } else {
            entryIdName = ctrlAp.getKey() + SPLIT_CHAR + ctrlAp.getName().getLocaleValue();
            // A visible entry inside a hidden container still resolves to null, and that null is
            // cached for the chain.
            boolean hidden = isHiddenForParentContainer(ctrlAp, formMetadata);
            if (hidden) {
                entryIdName = null;
            }
            entryIdNameMap.put(entryIds.toString(), entryIdName);
        }
        return entryIdName;
    }
    /**
     * Walks parent ids until getItem returns null and returns true as soon as any control on the
     * path is hidden; a null start returns false.
     */
    private static boolean isHiddenForParentContainer(ControlAp controlAp, FormMetadata formMetadata) {
        if (controlAp == null) {
            return false;
        }
        if (controlAp.isHidden()) {
            return true;
        }
        return isHiddenForParentContainer(formMetadata.getItem(controlAp.getParentId()), formMetadata);
    }

}
