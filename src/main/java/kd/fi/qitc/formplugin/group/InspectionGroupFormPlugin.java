/*
 * Form plugin for an inspection group and its member entry rows. The member picker excludes users
 * already in the entry. For new data, the org field is locked when a selected org id is present;
 * when editing, the number field is locked. After a copy, rows are removed when the member status
 * is off or the user account is not reported enabled; user status is checked in chunks of MAX_SEND
 * ids.
 */
package kd.fi.qitc.formplugin.group;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.qitc.common.util.Lists;

/**
 * 质检组表单界面插件类
 *
 */
public class InspectionGroupFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    private static final String FIELD_MEMBER = "member";
    private static final String FIELD_MEMBERSTATUS = "memberstatus";
    private static final String FIELD_ORG = "org";
    private static final String FIELD_NUMBER = "number";
    private static final String ENTRY_MEMBER = "entryentity";
    /**
     * Largest number of user ids sent in one isUserEnable call.
     */
    private static final Integer MAX_SEND = 1000;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Hooks beforeF7Select onto the member field so its picker can be filtered.
        BasedataEdit memberEdit = this.getView().getControl(FIELD_MEMBER);
        memberEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        IFormView parentView = view.getParentView();
        IPageCache pageCache = parentView.getPageCache();
        OperationStatus opStatus = view.getFormShowParameter().getStatus();
        switch (opStatus){
            case ADDNEW:
                // The org field is locked for new data only when the context carries a selected
                // org id.
                String selectOrgIdStr = (String) model.getContextVariable("SELECT_ORG_ID");
                if (selectOrgIdStr != null) {
                    view.setEnable(false,FIELD_ORG);
                }
                break;
            case EDIT:
                view.setEnable(false,FIELD_NUMBER);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String name = event.getProperty().getName();
        ListShowParameter showParam = (ListShowParameter)event.getFormShowParameter();
        // 成员字段F7过滤，过滤掉已经添加的成员
        if (FIELD_MEMBER.equals(name) ) {
            showParam.setF7Style(3);
            DynamicObjectCollection entry = this.getModel().getEntryEntity(ENTRY_MEMBER);
            // Rows with no member are skipped. Example: rows for users A and B plus an empty row
            // give the filter "id not in [A, B]".
            List<Object> members = entry.stream().filter(m -> m.getDynamicObject(FIELD_MEMBER)!=null)
                    .map(m -> m.getDynamicObject(FIELD_MEMBER).getPkValue()).collect(Collectors.toList());
            // 不能是当前的值
            QFilter excludeFilter = new QFilter("id", "not in", members);
            showParam.getListFilterParameter().getQFilters().add(excludeFilter);
        }
    }

    /**
     * 复制数据后去掉未启用的成员
     *
     * @param e 事件对象
     */
    public void afterCopyData(EventObject e) {
        IDataModel model = this.getModel();
        // The entry collection is edited in place through its iterator, so removed rows disappear
        // from the copied data.
        DynamicObjectCollection memberClos = (DynamicObjectCollection) model.getValue(ENTRY_MEMBER);
        if (!CollectionUtils.isEmpty(memberClos)) {
            Map<Long, Boolean> userEnableMap = getUserEnableMap(memberClos);
            Iterator<DynamicObject> iterator = memberClos.iterator();
            while (iterator.hasNext()) {
                DynamicObject memberDo = iterator.next();
                // 状态要启用且启用的用户才能复制
                boolean memberStatus = memberDo.getBoolean(FIELD_MEMBERSTATUS);
                Long memberId = memberDo.getLong(FIELD_MEMBER + ".id");
                Boolean memberEnable = userEnableMap.get(memberId);
                // A row is kept only if its status is on and the user map holds true for its id; a
                // user absent from the map counts as not enabled.
                if (!memberStatus || memberEnable == null || !memberEnable) {
                    iterator.remove();
                }
            }
        }
    }

    private static Map<Long, Boolean> getUserEnableMap(DynamicObjectCollection memberClos) {
        // Each chunk from splitList is checked with one isUserEnable call, and the results are
        // merged into one map.
        List<List<DynamicObject>> splitList = Lists.splitList(memberClos, MAX_SEND);
        Map<Long, Boolean> userEnableMap = new HashMap<>(16);
        for (List<DynamicObject> partList : splitList) {
            List<Long> memberIdList = partList.stream()
                    .map(p -> p.getLong(FIELD_MEMBER + ".id"))
                    .collect(Collectors.toList());
            Map<Long, Boolean> partEnableMap = UserServiceHelper.isUserEnable(memberIdList);
            // A null or empty result for a chunk is skipped, so those users are missing from the
            // map and their rows are removed in afterCopyData.
            if (partEnableMap != null && partEnableMap.size() > 0) {
                userEnableMap.putAll(partEnableMap);
            }
        }
        return userEnableMap;
    }
}
