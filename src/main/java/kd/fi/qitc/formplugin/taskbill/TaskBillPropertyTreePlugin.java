/*
 * Builds a selectable tree of an entity's properties and returns the chosen field to the parent
 * form. The entity and its entries are passed in as custom form parameters. afterBindData builds
 * the first two levels at once, and queryTreeNodeChildren builds deeper complex properties when
 * they are expanded. generatePropChildren fills three maps keyed by node id: the entity type name,
 * the serialized node, and a type/mark/name record. It mirrors these maps in the page cache so
 * later events can read them. A tree click stores the selected node id in the page cache, and the
 * ok button looks that id up before returning the field's details.
 */
package kd.fi.qitc.formplugin.taskbill;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.fi.qitc.common.enums.TaskBillFieldConfigEnum;

/**
 * Listens to its own property tree and to the ok and cancel buttons. The three map fields start as
 * null and are filled from the page cache, or created empty, on the first call to
 * generatePropChildren.
 */
public class TaskBillPropertyTreePlugin extends  AbstractFormPlugin implements TreeNodeQueryListener, TreeNodeClickListener, ClickListener {

    /**
     * 缓存复杂属性节点Id与其序列化后的节点
     */
    private Map<String, String> complexPropCache = null;
    /**
     * 缓存复杂属性节点Id与其实体类型名
     */
    private Map<String, String> treeNodeCache = null;
    /**
     * 缓存所有节点Id与其属性信息（类型、标识、名称）
     */
    private Map<String, Map<String, String>> propNameCache = null;

    private static final Log log = LogFactory.getLog(TaskBillPropertyTreePlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The form must contain controls keyed propTree, ok and cancel; click tells the two
        // buttons apart only by their key.
        TreeView tree = this.getView().getControl("propTree");
        tree.addTreeNodeQueryListener(this);
        tree.addTreeNodeClickListener(this);
        Button ok = this.getControl("ok");
        ok.addClickListener(this);
        Button cancel = this.getControl("cancel");
        cancel.addClickListener(this);
    }

    /**
     * The main entity becomes the root node with id "root", and every other entity from
     * getAllEntities becomes a direct child of the root, so sub-entries also appear at this level
     * rather than under their entry.
     */
    private void initPropTree(String entityKey, String entityName,String fieldConfiguration) {
        TreeView tree = this.getView().getControl("propTree");
        // 动态生成tree
        TreeNode root = this.createEntityPropertyTree(entityKey, entityName, fieldConfiguration,null);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityKey);
        Map<String,EntityType> mapEntry  =entityType.getAllEntities();
        for (Map.Entry<String, EntityType> entry : mapEntry.entrySet()) {
            EntityType entityTypeEntry = entry.getValue();
            String key = entry.getKey();
            // getAllEntities also contains the main entity itself, which is already the root, so
            // it is skipped here to avoid a duplicate branch.
            if (key.equals(entityKey)){
                continue;
            }
            TreeNode rootChild= this.createEntityPropertyTree(key, entityTypeEntry.getDisplayName().toString(), fieldConfiguration, entityTypeEntry);
            List<TreeNode> childrenNodeList = rootChild.getChildren();
            //分录树，在分录内没有组织字段时不显示分录节点
            if(TaskBillFieldConfigEnum.ORG.getFieldKey().equals(fieldConfiguration)){
                if(CollectionUtils.isNotEmpty(childrenNodeList)){
                    root.addChild(rootChild);
                }
            }else{
                root.addChild(rootChild);
            }
        }
        // The root is opened so its first-level children show without a click.
        root.setIsOpened(true);
        tree.addNode(root);
    }

    /**
     * 异步加载子结点
     */
    @Override
    public void queryTreeNodeChildren(TreeNodeEvent evt) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String fieldConfiguration = (String) showParameter.getCustomParam("fieldconfiguration");
        String nodeId = (String) evt.getNodeId();
        TreeView treeview = this.getControl("propTree");

        // Only node ids that generatePropChildren recorded as complex properties have an entity
        // type here; for any other node this event changes nothing.
        String treeNodeCacheString = this.getPageCache().get("treeNodeCache");
        if(treeNodeCacheString != null) {
            Map<String, String> treeNodeCache = SerializationUtils.fromJsonString(treeNodeCacheString, Map.class);
            String entityNumber = treeNodeCache.get(nodeId);
            if(entityNumber != null) {
                MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
                DataEntityPropertyCollection proColl = entityType.getProperties();
                // Passing true builds one further level below these children and writes the
                // updated caches back to the page cache.
                List<TreeNode> children = this.generatePropChildren(nodeId, proColl,fieldConfiguration, true);
                String complexPropCacheString = this.getPageCache().get("complexPropCache");
                if(complexPropCacheString != null) {
                    Map<String, String> complexPropCache = SerializationUtils.fromJsonString(complexPropCacheString, Map.class);
                    // The cached JSON was saved before the node got its children, so the rebuilt
                    // node is empty until the new list is attached and sent to the tree. The key
                    // always exists here, because both maps are written together.
                    TreeNode node = SerializationUtils.fromJsonString(complexPropCache.get(nodeId), TreeNode.class);
                    node.setChildren(children);
                    treeview.updateNode(node);
                }
            }
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String entityKey = (String) showParameter.getCustomParam("entityKey");
        String entityName = (String) showParameter.getCustomParam("entityName");
        String fieldConfiguration = (String) showParameter.getCustomParam("fieldconfiguration");
        // fieldconfiguration may be null or empty, and then every field is shown and expanded.
        this.initPropTree(entityKey, entityName,fieldConfiguration);
    }

    /**
     * 生成实体的属性树结点,树形层级根据实体层级
     */
    private TreeNode createEntityPropertyTree(String entityNumber, String entityName,String fieldConfiguration,EntityType entityTypeEntry) {
        TreeNode root = new TreeNode();
        try {
            DataEntityPropertyCollection proColl;
            // A null entry type means the main entity, whose node id "root" later makes its
            // children's ids plain property names.
            if (entityTypeEntry == null){
                root.setId("root");
                root.setText(entityName);
                MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
                proColl = entityType.getProperties();
            }else{
                // A sub-entry whose parent has its own parent gets the parent's name as a prefix.
                // For example, sub-entry subentry1 under entry1 gets the id "entry1.subentry1",
                // and its fields become "entry1.subentry1.field".
                if (entityTypeEntry instanceof SubEntryType){
                    IDataEntityType parent=entityTypeEntry.getParent();
                    if (parent!=null && parent.getParent()!=null){
                        entityNumber=parent.getName()+"."+entityNumber;
                    }
                }
                root.setId(entityNumber);
                root.setText(entityName);
                proColl = entityTypeEntry.getProperties();
            }
            List<TreeNode> children = this.generatePropChildren(root.getId(), proColl,fieldConfiguration, true);
            root.setChildren(children);
        } catch (KDException e) {
            log.error("createEntityPropertyTree异常 ", e);
            this.getView().showErrorNotification(e.getMessage());
        }
        return root;
    }
    /**
     * Builds one level of nodes for proColl, and with generateChildren true one more level below
     * each expandable complex property. It also records every node in the caches, including nodes
     * that the configuration then hides.
     */
    private List<TreeNode> generatePropChildren(String parentID, DataEntityPropertyCollection proColl,String fieldConfiguration, boolean generateChildren) {
        String treeNodeCacheString = this.getPageCache().get("treeNodeCache");
        // The fields may already hold maps from an earlier call on this instance; otherwise they
        // are loaded from the page cache or created empty.
        if(this.treeNodeCache == null) {
            if(treeNodeCacheString != null) {
                this.treeNodeCache = SerializationUtils.fromJsonString(treeNodeCacheString, Map.class);
            } else {
                this.treeNodeCache = new HashMap();
            }
        }
        String complexPropCacheString = this.getPageCache().get("complexPropCache");
        if(this.complexPropCache == null) {
            if(complexPropCacheString != null) {
                this.complexPropCache = SerializationUtils.fromJsonString(complexPropCacheString, Map.class);
            } else {
                this.complexPropCache = new HashMap();
            }
        }

        String propNameCacheString = this.getPageCache().get("propNameCache");
        if(propNameCache == null) {
            if(propNameCacheString != null) {
                this.propNameCache = SerializationUtils.fromJsonString(propNameCacheString, Map.class);
            } else {
                this.propNameCache = new HashMap();
            }
        }

        List<TreeNode> nodeList = new ArrayList();

        for (IDataEntityProperty prop : proColl) {
            // Multilingual, primary-key and entry properties are skipped, and entries appear as
            // their own branches built by initPropTree.
            if(prop instanceof DynamicLocaleProperty || prop instanceof PKFieldProp || prop instanceof EntryProp)
                continue;
            TreeNode node = new TreeNode();
            node.setParentid(parentID);
            // Node ids are dot paths from the root, for example "customer" at the top and
            // "customer.name" one level down, so every id names a unique property path.
            if("root".equals(parentID)) {
                node.setId(prop.getName());
            } else {
                node.setId(parentID + "." + prop.getName());
            }

            node.setText(prop.getName());      // 字段的name

            // A non-null display name replaces the property name as the node text.
            if(prop instanceof DynamicProperty) {
                DynamicProperty dp = (DynamicProperty) prop;
                if(dp.getDisplayName() != null) {
                    node.setText(dp.getDisplayName().toString()); // 字段的标题
                }
            }

            Map<String, String> propMap = new HashMap();
            propMap.put("type", prop.getPropertyType().getName());
            propMap.put("mark", node.getId());//此处使用nodeId可以保证属性唯一性
            // The name is the parent's name path plus this node's text, for example "Customer" and
            // "Name" give "Customer.Name". Top-level nodes have no record for "root", so they keep
            // only their own text.
            if(propNameCache.get(parentID) != null) {
                Map<String, String> propMapParent = propNameCache.get(parentID);
                propMap.put("name", propMapParent.get("name") + "." + node.getText());
            } else {
                propMap.put("name", node.getText());
            }
            this.propNameCache.put(node.getId(), propMap);

            if(prop instanceof DynamicComplexProperty) {
                DynamicComplexProperty dcp = (DynamicComplexProperty) prop;
                IDataEntityType det = dcp.getComplexType();
                if(det == null)
                    continue;
                String entityTypeName = det.getName();
                // Recording the entity type name is what later allows queryTreeNodeChildren to
                // expand this node.
                this.treeNodeCache.put(node.getId(), entityTypeName);      // parentNodeID,-> entity type number

                // The node is serialized now, before children are attached, so the cached copy is
                // always childless.
                this.complexPropCache.put(node.getId(), SerializationUtils.toJsonString(node));

                boolean isGenerate = validGenerateChildren(prop,fieldConfiguration);
                // 递归
                if(generateChildren && isGenerate) {
                    MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityTypeName);
                    DataEntityPropertyCollection childProColl = entityType.getProperties();
                    // The nested call passes false, so recursion stops after one level below the
                    // caller. Deeper levels are loaded by queryTreeNodeChildren.
                    List<TreeNode> children = this.generatePropChildren(node.getId(), childProColl,fieldConfiguration, false);
                    node.setChildren(children);
                }
            }
            // The node is dropped from the visible list here, but its cache entries and any
            // children already built stay in place.
            boolean allowShow = validFieldConfiguration(prop, fieldConfiguration);
            if (allowShow){
                nodeList.add(node);
            }
        }
        // Only the outer call saves the caches, and that save also covers the entries added by its
        // nested calls.
        if(generateChildren) {
            this.getPageCache().put("complexPropCache", SerializationUtils.toJsonString(this.complexPropCache));
            this.getPageCache().put("treeNodeCache", SerializationUtils.toJsonString(this.treeNodeCache));
            this.getPageCache().put("propNameCache", SerializationUtils.toJsonString(this.propNameCache));
        }

        return nodeList;
    }

    public void treeNodeClick(TreeNodeEvent evt) {
        String propNameCacheString = this.getPageCache().get("propNameCache");
        if(propNameCacheString != null) {
            // The selection is stored only after a tree has been built, because only then can the
            // ok button resolve the id.
            this.getPageCache().put("NodeID", (String) evt.getNodeId());
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Map<String, String> retMap = new HashMap();
        String key = ((Control) evt.getSource()).getKey();

        // NodeID is null if no node was clicked; the lookup then finds nothing, and the form stays
        // open.
        String nodeID = this.getPageCache().get("NodeID");
        if("ok".equals(key)) {
            String propNameCacheString = this.getPageCache().get("propNameCache");
            if(propNameCacheString != null) {
                Map<String, Map<String, String>> propNameCache = SerializationUtils.fromJsonString(propNameCacheString, Map.class);
                Map<String, String> propMap = propNameCache.get(nodeID);
                // Nodes missing from the map, such as the root or an entry branch, return without
                // closing the form, so the user must choose again.
                if(propMap == null) {
                    return;
                }
                // Without includeEntity, nodes typed as DynamicObject are rejected and the form
                // stays open.
                FormShowParameter parameter = this.getView().getFormShowParameter();
                //如果provider没有传includeEntity，那么单据体、单据头、父单据不可选择
                if (parameter.getCustomParam("includeEntity") == null
                        && "kd.bos.dataentity.entity.DynamicObject".equalsIgnoreCase(propMap.get("type"))) {
                    return;
                }

                retMap.put("alias", propMap.get("name"));
                retMap.put("type", propMap.get("type"));
                retMap.put("mark", propMap.get("mark"));
            }
            retMap.put("key", nodeID);
            this.getView().returnDataToParent(retMap);
            this.getView().close();
        } else { // cancel
            // Any key other than ok closes the form without returning data to the parent.
            this.getView().close();
        }
    }

    /**
     * 控制组织字段和分录显示规则
     * @param prop 实体属性
     * @param fieldConfiguration 控制信息
     * @return 是否显示该属性
     */
    private boolean validFieldConfiguration(IDataEntityProperty prop, String fieldConfiguration ) {
        // In the organisation configuration only OrgProp fields are shown; a null, empty or other
        // value shows every field.
        if (StringUtils.isNotEmpty(fieldConfiguration)
                && TaskBillFieldConfigEnum.ORG.getFieldKey().equals(fieldConfiguration)){
            return prop instanceof OrgProp;
        }
        return true;
    }

    /**
     * In the organisation configuration OrgProp fields are never expanded, and other complex
     * properties still are. Under any other value every complex property is expanded.
     */
    private boolean validGenerateChildren(IDataEntityProperty prop, String fieldConfiguration) {
        if (StringUtils.isNotEmpty(fieldConfiguration)
                && TaskBillFieldConfigEnum.ORG.getFieldKey().equals(fieldConfiguration)){
            return !(prop instanceof OrgProp);
        }
        return true;
    }

}
