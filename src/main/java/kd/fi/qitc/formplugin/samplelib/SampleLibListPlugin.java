/*
 * Backs the sample library list: a license check on open, rows enriched with completion and
 * validity percentages, and hyperlink cells that open a quality scheme or a filtered quality task
 * list. Filter-panel logic ties the quality scheme filter to the chosen business organisation. The
 * data provider is replaced before the list loads, so each page fetched through getData carries
 * two extra string columns. The organisation choice is used three ways: as a query filter on
 * scheme options, as a custom parameter on the scheme lookup, and by clearing a chosen scheme when
 * the organisation filter is searched.
 */
package kd.fi.qitc.formplugin.samplelib;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterColumnSetFilterEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.qitc.common.enums.PageSourceEnum;
import kd.fi.qitc.common.util.QitcLicenseUtil;
import kd.fi.qitc.formplugin.util.ParameterUtil;

/**
 * Description: 样本库查询列表插件
 *
 */
public class SampleLibListPlugin extends AbstractListPlugin implements ItemClickListener {

    public void preOpenForm(PreOpenFormEventArgs e) {
        // license验证
        QitcLicenseUtil.checkGroupLicense(e,  "bfqc_samplelib");
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // 列表数据追加完成率、有效率
        args.setListDataProvider(new ListDataProvider() {

            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection objectCollection = super.getData(start, limit);
                DecimalFormat format = new DecimalFormat("#%");
                // Both columns are strings defaulting to "--". They are added to the row type of
                // each fetched page before the loop fills them.
                DynamicSimpleProperty completeRateProp = new DynamicSimpleProperty("completerate", String.class, "--");
                DynamicSimpleProperty validRateProp = new DynamicSimpleProperty("validrate", String.class, "--");
                objectCollection.getDynamicObjectType().addProperty(completeRateProp);
                objectCollection.getDynamicObjectType().addProperty(validRateProp);
                for (DynamicObject object : objectCollection) {
                    BigDecimal validTotal = BigDecimal.valueOf(object.getLong("validtotalnum"));
                    BigDecimal completedTotal = BigDecimal.valueOf(object.getInt("completednum"));
                    BigDecimal validNum = BigDecimal.valueOf(object.getInt("validnum"));
                    // A zero valid total sets both rates to "--" instead of dividing by zero.
                    if (validTotal.compareTo(BigDecimal.ZERO) != 0) {
                        // Each ratio is rounded half-up to two decimals, then the #% pattern
                        // multiplies by 100 with no decimals. For example, 7 completed of 9 valid
                        // gives 0.78, shown as 78%.
                        object.set("completerate", format.format(completedTotal.divide(validTotal, 2 , RoundingMode.HALF_UP)));
                        object.set("validrate", format.format(validNum.divide(validTotal, 2 , RoundingMode.HALF_UP)));
                    } else {
                        object.set("completerate", "--");
                        object.set("validrate", "--");
                    }
                }
                return objectCollection;
            }

        });
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancelling the default hyperlink action lets the switch choose the target; fields other
        // than the two handled do nothing.
        args.setCancel(true);
        //所点击行的字段标识
        String fieldName = args.getFieldName();
        //所点击行的主键
        BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        Object primaryKeyValue = clickEvent.getCurrentRow().getPrimaryKeyValue();
        //接受并生成参数
        Map<String, Object> params = new HashMap<>(8);

        DynamicObject object;
        switch (fieldName){
            case "qualityscheme_name":
                // 跳转到质检方案详情页
                object = QueryServiceHelper.queryOne("bfqc_samplelib", "qualityscheme.id", new QFilter[]{new QFilter("id", "=", primaryKeyValue)});
                params.put(ParameterUtil.SOURCE_PK,object.get("qualityscheme.id"));
                ParameterUtil.navigateBill(getView(), "bfqc_qualityscheme", ShowType.MainNewTabPage, params);
                break;
            case "number":
                // 跳转到质检任务
                object = QueryServiceHelper.queryOne("bfqc_samplelib", "id,org.id,qualityscheme.id,processstep", new QFilter[]{new QFilter("id", "=", primaryKeyValue)});
                params.put("samplelib.qualityscheme.id", object.get("qualityscheme.id"));
                params.put("samplelib.id", object.get("id"));
                params.put("bizorg.id", object.get("org.id"));
                params.put("processstep", Collections.singletonList(object.get("processstep")));
                // 页面来源 样本库质检任务列表
                params.put("pageSource", PageSourceEnum.QUALITY_INSPECT_MANAGE_LIST.getValue());
                ParameterUtil.navigateList(getView(), "bfqc_task", ShowType.MainNewTabPage, params);
                break;
            default:
                break;
        }

    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        // 过滤的字段
        String fieldName = args.getFieldName();
        // Only the quality scheme name column gets an extra filter; other columns keep the base
        // behaviour.
        if ("qualityscheme.name".equals(fieldName)){
            FilterColumnSetFilterEvent columnArgs = (FilterColumnSetFilterEvent) args;
            // 质检方案过滤基础资料
            List<Object> orgIds = columnArgs.getCommonFilterValue("org.name");
            // 默认业务组织补录
            orgIds = (List) Optional.ofNullable(orgIds).filter(ids -> !ids.isEmpty())
                    .orElseGet(() -> ParameterUtil.getInitValue(fieldName, "org.id", this.getView()));
            // With no organisation from either source, the scheme options stay unfiltered.
            if (orgIds == null || orgIds.isEmpty()) return;
            // Only the first organisation id is used. Converting through toString accepts ids held
            // as numbers or strings, such as 123 or "123".
            Long orgId = Long.valueOf(orgIds.get(0).toString());
            args.addCustomQFilter(new QFilter("org", "=", orgId));
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        Map<String, List<Object>> currentCommonFilter = args.getCurrentCommonFilter();
        if (currentCommonFilter == null){return;}
        // 光标切换业务组织清除已选质检方案
        String curFieldName = (String) currentCommonFilter.get("FieldName").get(0);
        switch (curFieldName){
            case "org.id":
                // 移除下方的自定义过滤
                List<Map<String, Object>> customFilters = (List) args.getFilterValues().get("customfilter");
                // Searching on org.id drops any custom filter entry whose first field name is
                // qualityscheme.id, so a scheme picked under the previous organisation is not
                // kept.
                customFilters.removeIf(t -> ((List<Object>) t.get("FieldName")).get(0).equals("qualityscheme.id"));
                break;
            default:break;
        }

    }
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        // For the quality scheme lookup, the first selected org.id in the list's control filters
        // is passed as orgFromFilterContainer. Nothing is added when no organisation is selected.
        if ("bfqc_qualityscheme".equals(args.getRefEntityId())) {
            // 业务组织
            List<Object> orgIds = this.getControlFilters().getFilter("org.id");
            if (orgIds != null && !orgIds.isEmpty()) {
                args.addCustomParam("orgFromFilterContainer", orgIds.get(0));
            }
        }
    }


}
