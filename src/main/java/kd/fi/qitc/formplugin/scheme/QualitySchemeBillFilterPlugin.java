/*
 * Runs the bill condition dialog. Before binding, it points the filter grid at the entity whose
 * number arrives in the "number" custom parameter and loads that entity's filter columns. After
 * binding, it restores a condition saved earlier as JSON in "billfilter", so the grid is set up
 * before it is filled. Clicking save compiles the grid's condition into a filter string, returns
 * the string and the condition's JSON to the opening form, and closes the dialog.
 */
package kd.fi.qitc.formplugin.scheme;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;

/**
 * 单据条件设置表单插件-过滤面板
 */
public class QualitySchemeBillFilterPlugin extends AbstractBillPlugIn {
	private static final String FILTER_GRID = "filtergridap";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, click() would never receive the save button's key.
        this.addClickListeners("save");
    }

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// 创建单据过滤条件
		createBillFilterGrid();
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 填充单据过滤条件
		fillBillFilterGrid();
	}

	@Override
	public void click(EventObject evt) {
		Control c = (Control) evt.getSource();
		String key = c.getKey();
		if ("save".equals(key)) {
			// 保存单据过滤条件
			Map<String, String> map = returnBillFilter();
			this.getView().returnDataToParent(map);
			this.getView().close();
		}
	}

    /**
     * 创建单据过滤条件
     */
	private void createBillFilterGrid() {

		EntityTypeUtil entityTypeUtil = new EntityTypeUtil();
		FormShowParameter parameter = this.getView().getFormShowParameter();
		String number = (String) parameter.getCustomParam("number");
		// With no entity number, the grid gets no entity and no columns.
		if (number != null) {
			FilterGrid filterGrid = getControl(FILTER_GRID);
			MainEntityType entityType = EntityMetadataCache.getDataEntityType(number);
			List<Map<String, Object>> filterColumns = entityTypeUtil.getFilterColumns(entityType);
			filterGrid.setEntityNumber(entityType.getName());
			filterGrid.setFilterColumns(filterColumns);
		}
	}

    /**
     * 填充单据过滤条件
     */
	private void fillBillFilterGrid() {
		FormShowParameter parameter = this.getView().getFormShowParameter();
		String json = (String) parameter.getCustomParam("billfilter");
		// A blank or absent JSON leaves the grid empty, as for a condition being set for the first
		// time.
		if(!StringUtils.isBlank(json)){
			FilterCondition billFilter = SerializationUtils.fromJsonString(json, FilterCondition.class);
			FilterGrid filterGrid = getControl(FILTER_GRID);
			filterGrid.SetValue(billFilter);
		}
	}

	/**
	 * 保存单据过滤条件
	 */
	private Map<String, String> returnBillFilter() {
		Map<String, String> map = new HashMap<>(4);
		String number = (String) this.getView().getFormShowParameter().getCustomParam("number");
		// Without the "number" param the grid has no entity, so the empty map is returned.
		if (number == null) {
			return map;
		}
		MainEntityType dataType = EntityMetadataCache.getDataEntityType(number);
		FilterGrid filterGrid = getControl(FILTER_GRID);
		FilterCondition fc = filterGrid.getFilterGridState().getFilterCondition();
		// The grid's condition is compiled against the same entity's metadata, and the resulting
		// filter string is what the opening form stores as billcondition.
		FilterBuilder filterBuilder = new FilterBuilder(dataType, fc, false);
		filterBuilder.buildFilter(false);
		String billFilter = filterBuilder.getFilterObject().getFilter();
		// If the condition compiles to an empty string, neither key is added. The opening form
		// then treats the empty map as a request to clear the row's condition.
		if (StringUtils.isNotEmpty(billFilter)) {
			map.put("billcondition", billFilter);
			map.put("billfilter", SerializationUtils.toJsonString(fc));
		}
		return map;
	}
}
