/*
 * Serves every OrupAdapterService call from six in-memory lists that Jackson fills once from the
 * classpath resource /orup.json when the bean is built. Reads filter these lists through small
 * predicate helpers and slice them with page. Writes edit list entries in place, so changes last
 * only as long as the bean. Orgs form a tree through parentGuid, and roles nest through
 * memberGuids, which may hold user or role guids. Membership is stored as guid lists on the org or
 * role, not on the user, and the walks up, tree and down follow these links.
 */
package com.melnelor.orup.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melnelor.common.security.vo.*;
import com.melnelor.common.util.StringUtil;
import com.melnelor.common.util.tree.TreeNodeVO;
import com.melnelor.orup.service.OrupAdapterService;

import java.io.IOException;
import java.util.*;
import java.util.function.*;
import java.util.stream.*;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.data.domain.*;
import org.springframework.stereotype.Service;

@Service
public class OrupAdapterServiceImpl implements OrupAdapterService {

    /**
     * Loads the data file, and turns objects into maps in copySet and getOrgTreeWithUser.
     */
    private final ObjectMapper objectMapper;

    /**
     * Public so that Jackson fills them by name from the top-level keys of /orup.json; a key
     * absent from the file leaves its list null.
     */
    public List<RealmVO> realms;
    public List<UserVO> users;
    public List<OrgVO> orgs;
    public List<RoleVO> roles;
    public List<FunctionVO> functions;
    public List<UserSecretKeyVO> secretKeys;

    public OrupAdapterServiceImpl(ObjectMapper objectMapper) throws IOException {
        this.objectMapper = objectMapper;
        // readerForUpdating writes into this instance instead of creating a new one, and Jackson
        // builds each JSON array as an ArrayList, which lets the add and removeIf calls below
        // change the lists.
        objectMapper.readerForUpdating(this).readValue(getClass().getResourceAsStream("/orup.json"));
    }

    private static <T> Predicate<T> is(Function<T, ?> field, Object value) {
        // Objects.equals lets a null value match a null field, so getUser((Integer) null) returns
        // the first user without an id, if there is one.
        return t -> Objects.equals(field.apply(t), value);
    }

    private static <T> List<T> all(List<T> list, Predicate<T> filter) {
        return list.stream().filter(filter).collect(Collectors.toList());
    }

    private static <T> T first(List<T> list, Predicate<T> filter) {
        // Gives null when nothing matches; the whole list is filtered before the first match is
        // taken.
        return all(list, filter).stream().findFirst().orElse(null);
    }

    private static boolean has(Collection<?> list, Object value) {
        // A null list contains nothing here, whereas any below treats a null or empty list as
        // containing everything, which is how optional filters such as realms or orgTypes are left
        // off.
        return list != null && list.contains(value);
    }

    private static boolean any(Collection<?> list, Object value) {
        return list == null || list.isEmpty() || list.contains(value);
    }

    private static boolean like(String text, String condition) {
        // A condition that StringUtil.isEmpty accepts matches every text, null included; otherwise
        // this is a case-sensitive substring test on a non-null text.
        return StringUtil.isEmpty(condition) || text != null && text.contains(condition);
    }

    private static <T> Page<T> page(List<T> list, Integer pageIndex, Integer pageSize) {
        // pageIndex counts from 1 and defaults to the first page, and pageSize defaults to 10.
        // Example: 25 matches with pageIndex 3 and pageSize 10 give PageRequest page 2, offset 20,
        // five items and total 25. A pageIndex below 1 makes a negative page, which PageRequest.of
        // rejects.
        PageRequest request = PageRequest.of(pageIndex == null ? 0 : pageIndex - 1, pageSize == null ? 10 : pageSize);
        return new PageImpl<>(list.stream().skip(request.getOffset()).limit(request.getPageSize()).toList(), request, list.size());
    }

    private static String newGuid(String guid) {
        return guid == null ? UUID.randomUUID().toString() : guid;
    }

    private static <T> int nextId(List<T> list, ToIntFunction<T> id) {
        // Example: ids 3 and 7 give 8, and an empty list gives 1. Each getter result is unboxed,
        // so every element needs an id.
        return list.stream().mapToInt(id).max().orElse(0) + 1;
    }

    private static List<String> join(List<String> list, Collection<String> guids) {
        // Keeps first-seen order, drops duplicates and treats a null existing list as empty, so
        // [a, b] joined with [b, c] gives [a, b, c]. The result from Stream.toList is
        // unmodifiable, so callers replace the stored list through its setter.
        return Stream.concat(Stream.ofNullable(list).flatMap(List::stream), guids.stream()).distinct().toList();
    }

    private <T> T copySet(T from, T to) {
        // Only non-null properties overwrite the target: Jackson turns from into a map, null
        // entries are dropped, and BeanWrapperImpl sets the rest. For a stored user with name A
        // and mobilephone 1, an update carrying name B and no mobilephone leaves name B and
        // mobilephone 1. A null target is left alone and returned, which the update methods read
        // as false.
        Map<String, Object> values = objectMapper.convertValue(from, Map.class);
        values.values().removeIf(Objects::isNull);
        Optional.ofNullable(to).ifPresent(t -> new BeanWrapperImpl(t).setPropertyValues(values));
        return to;
    }

    private static String change(UserVO user, String field, String oldValue, String newValue) {
        // The property is set only when its current value equals oldValue, and a missing user also
        // gives "fail".
        if (user == null || !Objects.equals(new BeanWrapperImpl(user).getPropertyValue(field), oldValue)) {
            return "fail";
        }
        new BeanWrapperImpl(user).setPropertyValue(field, newValue);
        return "success";
    }

    public UserVO getUser(Integer id) {
        return first(users, is(UserVO::getId, id));
    }

    public UserVO getUser(String loginName) {
        return first(users, is(UserVO::getLoginName, loginName));
    }

    public UserVO getUserByGuid(String guid) {
        return first(users, is(UserVO::getGuid, guid));
    }

    public List<UserVO> listUserByIdList(List<Integer> userids) {
        return all(users, u -> userids.contains(u.getId()));
    }

    public List<UserVO> getAllUser() {
        // Returns the live list, so a caller that changes it changes the service's state.
        return users;
    }

    public List<UserVO> listAllUser() {
        return getAllUser();
    }

    public UserVO addUser(UserVO userVO, String realmGuid) {
        userVO.setRealmGuid(realmGuid);
        // The id is always reassigned to one past the largest, while a guid supplied by the caller
        // is kept.
        userVO.setId(nextId(users, UserVO::getId));
        userVO.setGuid(newGuid(userVO.getGuid()));
        users.add(userVO);
        return userVO;
    }

    public Boolean updateUser(UserVO userVO) {
        // True only when a user with that guid exists; copySet decides which fields change.
        return copySet(userVO, getUserByGuid(userVO.getGuid())) != null;
    }

    public Page<UserVO> searchUser(Integer state, String condition, Integer pageIndex, Integer pageSize, List<String> realms) {
        return page(all(users, u -> (state == null || state.equals(u.getState())) && (like(u.getName(), condition) || like(u.getLoginName(), condition))
                && any(realms, u.getRealmGuid())), pageIndex, pageSize);
    }

    public String changePwd(String oldPwd, String newPwd, Integer pwdType, UserVO user) {
        // Only user's login name is used to find the account; pwdType 2 targets signPwd, and every
        // other value, null included, targets password.
        return change(getUser(user.getLoginName()), Objects.equals(pwdType, 2) ? "signPwd" : "password", oldPwd, newPwd);
    }

    public String verifySign(String loginName, String signPwd) {
        // The existence check matters, because for an unknown login the stored sign password comes
        // back null and would otherwise equal a null signPwd.
        return getUser(loginName) != null && Objects.equals(getSignPwdOfUserByLoginName(loginName), signPwd) ? "success" : "fail";
    }

    public String updateMobilephone(String oldPhone, String newPhone, Integer userId) {
        return change(getUser(userId), "mobilephone", oldPhone, newPhone);
    }

    public String getLoginPwdOfUserByLoginName(String loginName) {
        return Optional.ofNullable(getUser(loginName)).map(UserVO::getPassword).orElse(null);
    }

    public String getSignPwdOfUserByLoginName(String loginName) {
        return Optional.ofNullable(getUser(loginName)).map(UserVO::getSignPwd).orElse(null);
    }

    public List<UserSecretKeyVO> getUserSecretKeysByUserGuid(String userGuid) {
        return all(secretKeys, is(UserSecretKeyVO::getUserGuid, userGuid));
    }

    public OrgVO addOrg(OrgVO orgVO, String parentGuid, String realmGuid) {
        orgVO.setParentGuid(parentGuid);
        orgVO.setRealmGuid(realmGuid);
        orgVO.setId(nextId(orgs, OrgVO::getId));
        orgVO.setGuid(newGuid(orgVO.getGuid()));
        orgs.add(orgVO);
        return orgVO;
    }

    public Boolean updateOrg(OrgVO orgVO) {
        return copySet(orgVO, getOrg(orgVO.getGuid())) != null;
    }

    public void addUsersToOrg(String orgGuid, List<String> userGuids) {
        OrgVO org = getOrg(orgGuid);
        // The org must exist and userGuids must be non-null; guids already present are not added
        // twice.
        org.setUserGuids(join(org.getUserGuids(), userGuids));
    }

    public OrgVO getOrgById(Integer orgId) {
        return first(orgs, is(OrgVO::getId, orgId));
    }

    public OrgVO getOrg(String orgGuid) {
        return first(orgs, is(OrgVO::getGuid, orgGuid));
    }

    public List<OrgVO> listAllOrg() {
        return orgs;
    }

    public List<OrgVO> listAllUnit() {
        return all(orgs, is(OrgVO::getType, 1));
    }

    public List<OrgVO> getOrgsOfRealmByGuid(String realmGuid) {
        return all(orgs, is(OrgVO::getRealmGuid, realmGuid));
    }

    public List<OrgVO> listUnitOfRealmByGuid(String realmGuid) {
        return all(getOrgsOfRealmByGuid(realmGuid), is(OrgVO::getType, 1));
    }

    public List<OrgVO> getOrgsByUserId(int userId) {
        return listUserOrg(userId);
    }

    public List<OrgVO> getOrgansByUserId(Integer userId) {
        return listUserOrg(userId);
    }

    public List<OrgVO> listUserOrg(Integer userId) {
        UserVO user = getUser(userId);
        // Only direct membership counts, meaning the org lists the user's guid in userGuids; an
        // unknown id gives an empty list.
        return all(orgs, o -> user != null && has(o.getUserGuids(), user.getGuid()));
    }

    public List<OrgVO> listOrgByUserId(Integer userId, int type) {
        return all(listUserOrg(userId), is(OrgVO::getType, type));
    }

    private OrgVO up(OrgVO org, Integer type) {
        // Climbs parentGuid links until an org of the wanted type is found; a null type returns
        // the start org, and running off the top returns null. Example: asked for type 1, a type 3
        // org under a type 2 org under a type 1 org climbs to the type 1 org. The parent chain
        // must not loop.
        return org == null || type == null || type.equals(org.getType()) ? org : up(getOrg(org.getParentGuid()), type);
    }

    private List<OrgVO> children(OrgVO org) {
        return all(orgs, is(OrgVO::getParentGuid, org.getGuid()));
    }

    private List<OrgVO> tree(OrgVO org) {
        // Pre-order: the org comes first, then each child's subtree in list order, so A with
        // children B and C, where B has child D, gives [A, B, D, C].
        return Stream.concat(Stream.of(org), children(org).stream().flatMap(o -> tree(o).stream())).toList();
    }

    private List<OrgVO> units(Integer userId, Integer type) {
        // Each of the user's orgs is lifted to its ancestor of the given type; orgs with no such
        // ancestor drop out, and a shared ancestor appears once because up returns the same list
        // entries.
        return listUserOrg(userId).stream().map(o -> up(o, type)).filter(Objects::nonNull).distinct().toList();
    }

    public List<OrgVO> getUserUnit(Integer type, String loginName) {
        return units(Optional.ofNullable(getUser(loginName)).map(UserVO::getId).orElse(null), type);
    }

    public OrgVO getUserFirstUnit(Integer type, String loginName) {
        return getUserUnit(type, loginName).stream().findFirst().orElse(null);
    }

    public List<OrgVO> listUserUnit(Integer userId) {
        return units(userId, 1);
    }

    public OrgVO getBureau(Integer orgId) {
        return up(getOrgById(orgId), 1);
    }

    private List<UserVO> usersIn(List<OrgVO> holders) {
        // Users keep the order of the users list and appear once, however many holders list them.
        return all(users, u -> holders.stream().anyMatch(o -> has(o.getUserGuids(), u.getGuid())));
    }

    public List<UserVO> getUsersByOrgId(Integer type, Integer orgId) {
        OrgVO top = up(getOrgById(orgId), type);
        // A null type keeps orgId itself as the top, and an unknown org or a missing ancestor
        // gives an empty list.
        return usersIn(top == null ? List.of() : tree(top));
    }

    // resultMode：1 用户、2 角色、3 两者
    private TreeNodeVO node(OrgVO org, int resultMode) {
        // Child org nodes are built recursively and placed before users and roles, with the mode
        // tested bitwise so that 0 gives only orgs; Collectors.toList is used here instead of the
        // unmodifiable Stream.toList because the next two lines add to the list.
        List<TreeNodeVO> nodes = children(org).stream().map(o -> node(o, resultMode)).collect(Collectors.toList());
        all(users, u -> (resultMode & 1) != 0 && has(org.getUserGuids(), u.getGuid())).forEach(u -> nodes.add(new TreeNodeVO(u.getGuid(), u.getName(), "user", null)));
        all(roles, r -> (resultMode & 2) != 0 && org.getGuid().equals(r.getOrgGuid())).forEach(r -> nodes.add(new TreeNodeVO(r.getGuid(), r.getName(), "role", null)));
        return new TreeNodeVO(org.getGuid(), org.getName(), "org", nodes);
    }

    public List<TreeNodeVO> getExtOrgTree(String realmGuid, Collection orgIdOrOrgGuid, int resultMode) {
        // Without ids, the roots are orgs whose parent lookup finds nothing, in the given realm or
        // in any realm when realmGuid is null. With ids, an org is picked when the collection
        // holds its Integer id, that id as a string, or its guid, so ["12"] picks the org with id
        // 12. Every picked org becomes a root, even when it lies inside another picked org.
        List<OrgVO> roots = orgIdOrOrgGuid == null || orgIdOrOrgGuid.isEmpty()
                ? all(orgs, o -> (realmGuid == null || realmGuid.equals(o.getRealmGuid())) && getOrg(o.getParentGuid()) == null)
                : all(orgs, o -> Stream.of(o.getId(), "" + o.getId(), o.getGuid()).anyMatch(orgIdOrOrgGuid::contains));
        return roots.stream().map(o -> node(o, resultMode)).toList();
    }

    public List<Map<String, Object>> getOrgTreeWithUser(String realmGuid, List<Integer> orgIdOrOrgGuid, Integer resultMode) {
        // resultMode is unboxed and so must not be null; Jackson then turns each TreeNodeVO into a
        // map.
        return objectMapper.convertValue(getExtOrgTree(realmGuid, orgIdOrOrgGuid, resultMode), List.class);
    }

    public RoleVO addRole(RoleVO roleVO) {
        roleVO.setGuid(newGuid(roleVO.getGuid()));
        roles.add(roleVO);
        return roleVO;
    }

    public RoleVO save(RoleVO roleVO) {
        return saveRoleDirct(roleVO);
    }

    public RoleVO saveRoleDirct(RoleVO roleVO) {
        // Upserts by guid: an unknown or null guid adds the role, and addRole generates a guid
        // when none is set; a known guid copies the non-null fields onto the stored role.
        return getRoleByGuid(roleVO.getGuid()) == null ? addRole(roleVO) : modifyRole(roleVO);
    }

    public RoleVO modifyRole(RoleVO roleVO) {
        return copySet(roleVO, getRoleByGuid(roleVO.getGuid()));
    }

    public void deleteRole(String roleGuid) {
        // Removes every role with that guid, while roles that list it as a member keep the guid.
        roles.removeIf(is(RoleVO::getGuid, roleGuid));
    }

    public void addRoleMembersToRole(String roleGuid, String[] roleMemberGuids) {
        RoleVO role = getRoleByGuid(roleGuid);
        // The role must exist; user and role guids go into the same memberGuids list, so
        // addUserMembersToRole delegates here.
        role.setMemberGuids(join(role.getMemberGuids(), Arrays.asList(roleMemberGuids)));
    }

    public void addUserMembersToRole(String roleGuid, String[] userMemberGuids) {
        addRoleMembersToRole(roleGuid, userMemberGuids);
    }

    public void deleteMembersFromRole(String roleGuid, String[] memberGuids) {
        RoleVO role = getRoleByGuid(roleGuid);
        // The empty join turns a null member list into an empty one and drops duplicates before
        // the given guids are filtered out.
        role.setMemberGuids(all(join(role.getMemberGuids(), List.of()), g -> !Arrays.asList(memberGuids).contains(g)));
    }

    public Page<RoleVO> searchRole(Integer roleType, String condition, Integer pageIndex, Integer pageSize, List<String> realms) {
        // Uses the same filters as searchUser, but condition is tested on the role name only.
        return page(all(roles, r -> (roleType == null || roleType.equals(r.getType())) && like(r.getName(), condition) && any(realms, r.getRealmGuid())), pageIndex, pageSize);
    }

    public RoleVO getRoleByGuid(String roleGuid) {
        return first(roles, is(RoleVO::getGuid, roleGuid));
    }

    public RoleVO getRoleByName(String roleName) {
        return first(roles, is(RoleVO::getName, roleName));
    }

    public List<RoleVO> listRoleById(List<String> roleGuids) {
        // Results follow the order of the roles list, not the order of roleGuids.
        return all(roles, r -> roleGuids.contains(r.getGuid()));
    }

    private List<RoleVO> memberRoles(RoleVO role, List<Integer> types) {
        // A null role gives an empty list, and null or empty types keeps member roles of every
        // type.
        return all(roles, r -> role != null && has(role.getMemberGuids(), r.getGuid()) && any(types, r.getType()));
    }

    private List<RoleVO> down(List<RoleVO> start, List<Integer> types) {
        // Breadth-first closure: the loop reads result.size() on each pass, so roles appended
        // during the walk are expanded too, and the contains check stops cycles. Example: A lists
        // B, and B lists C and A, giving [A, B, C]. types filters only the roles reached, never
        // the start roles.
        List<RoleVO> result = new ArrayList<>(start);
        for (int i = 0; i < result.size(); i++) {
            memberRoles(result.get(i), types).stream().filter(r -> !result.contains(r)).forEach(result::add);
        }
        return result;
    }

    private List<UserVO> usersOf(List<RoleVO> holders) {
        return all(users, u -> holders.stream().anyMatch(r -> has(r.getMemberGuids(), u.getGuid())));
    }

    public List<RoleVO> getStationRolesOfRole(String roleGuid) {
        return memberRoles(getRoleByGuid(roleGuid), List.of(2));
    }

    public List<RoleVO> getSysRolesOfRole(String roleGuid) {
        return memberRoles(getRoleByGuid(roleGuid), List.of(1));
    }

    public List<UserVO> getUsersOfRole(String roleGuid) {
        // Direct members only, whereas getUserByBusinessRole below also follows nested member
        // roles.
        return usersOf(listRoleById(Arrays.asList(roleGuid)));
    }

    public List<UserVO> getUserByBusinessRole(String roleGuid) {
        return getUserByBusinessRole(Arrays.asList(roleGuid));
    }

    public List<UserVO> getUserByBusinessRole(Collection<String> roleGuids) {
        return usersOf(down(listRoleById(new ArrayList<>(roleGuids)), null));
    }

    public List<RoleVO> listRoleByUserId(Integer userId) {
        UserVO user = getUser(userId);
        return all(roles, r -> user != null && has(r.getMemberGuids(), user.getGuid()));
    }

    public List<RoleVO> listRoleWithBIZRoleByUserId(Integer userId) {
        return listRoleWithBIZRoleByUserId(userId, null);
    }

    public List<RoleVO> listRoleWithBIZRoleByUserId(Integer userId, Collection<String> effectRoleIds) {
        List<RoleVO> result = listRoleByUserId(userId);
        // all finishes before addAll, so the predicate sees only the direct roles and adds just
        // one level of type 3 roles. Example: the user is in S, business role B lists S, and
        // business role C lists B, so the result is [S, B].
        result.addAll(all(roles, r -> Objects.equals(r.getType(), 3) && (effectRoleIds == null || effectRoleIds.contains(r.getGuid())) && !result.contains(r) && result.stream().anyMatch(o -> has(r.getMemberGuids(), o.getGuid()))));
        return result;
    }

    public List<RoleVO> listBusinessRoleByUser(Integer userId, List<String> effectRoleIds) {
        // Keeps the type 3 roles from that list, including any the user belongs to directly.
        return all(listRoleWithBIZRoleByUserId(userId, effectRoleIds), is(RoleVO::getType, 3));
    }

    private List<UserVO> inOrgs(List<UserVO> found, Collection<Integer> orgIds, boolean orgRecursive, List<Integer> orgTypes) {
        List<OrgVO> scope = new ArrayList<>();
        // Each chosen org is always in scope through b == o; with orgRecursive, its descendants
        // join the scope when their type passes orgTypes, and any type passes when orgTypes is
        // null or empty.
        all(orgs, o -> has(orgIds, o.getId())).forEach(o -> scope.addAll(all(tree(o), b -> b == o || orgRecursive && any(orgTypes, b.getType()))));
        // Null or empty orgIds leaves the users unfiltered; usersIn(scope)::contains evaluates
        // usersIn once, when the reference is created, not once per user.
        return orgIds == null || orgIds.isEmpty() ? found : all(found, usersIn(scope)::contains);
    }

    public List<UserVO> getUsersOfRolesFilterByOrgIds(List<String> roleGuids, boolean roleRecursive, List<Integer> roleTypes, Collection<Integer> orgIds, boolean orgRecursive, List<Integer> orgTypes) {
        List<RoleVO> found = listRoleById(roleGuids);
        return inOrgs(usersOf(roleRecursive ? down(found, roleTypes) : found), orgIds, orgRecursive, orgTypes);
    }

    public List<UserVO> listBusinessRoleUserFilterByOrganId(String roleName, List<String> effectRoleIds, Integer[] filterOrgIds) {
        // Picks type 3 roles by exact name, optionally limited to effectRoleIds, then takes the
        // users of these and of all roles nested below them; orgs are matched exactly, without
        // descendants.
        List<RoleVO> named = all(roles, r -> Objects.equals(r.getType(), 3) && (effectRoleIds == null || effectRoleIds.contains(r.getGuid())) && Objects.equals(r.getName(), roleName));
        return inOrgs(usersOf(down(named, null)), filterOrgIds == null ? null : Arrays.asList(filterOrgIds), false, null);
    }

    public List<RealmVO> getAllRealms() {
        return realms;
    }

    public List<RealmVO> listManagedRealmsOfUser(String userGuid) {
        return all(realms, r -> has(r.getManagerGuids(), userGuid));
    }

    public List<FunctionVO> getFunctionsOfAppByGuid(String appGuid) {
        return all(functions, is(FunctionVO::getAppGuid, appGuid));
    }

    public List<FunctionVO> getFunctionsOfUserByGuid(String userGuid, String appGuid) {
        return getFunctionsOfUserByGuids(userGuid, Arrays.asList(appGuid));
    }

    public List<FunctionVO> getFunctionsOfUserByGuids(String guid, List<String> appGuids) {
        // The user's direct roles plus the business roles that hold them grant functions, and a
        // function counts when its app is in appGuids and any granted role lists its guid.
        List<RoleVO> granted = listRoleWithBIZRoleByUserId(Optional.ofNullable(getUserByGuid(guid)).map(UserVO::getId).orElse(null));
        return all(functions, f -> appGuids.contains(f.getAppGuid()) && granted.stream().anyMatch(r -> has(r.getFunctionGuids(), f.getGuid())));
    }
}
