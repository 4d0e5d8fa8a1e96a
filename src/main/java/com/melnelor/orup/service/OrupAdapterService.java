/*
 * Declares the lookups and edits on users, orgs, roles, realms, functions and user secret keys,
 * keyed by numeric id, guid or login name. OrupAdapterServiceImpl answers all of them from
 * in-memory lists. There, several calls reach the same result: getAllUser and listAllUser, save
 * and saveRoleDirct, and getOrgsByUserId, getOrgansByUserId and listUserOrg. changePwd, verifySign
 * and updateMobilephone report "success" or "fail" instead of throwing.
 */
package com.melnelor.orup.service;

import com.melnelor.common.security.vo.*;
import com.melnelor.common.util.tree.TreeNodeVO;

import java.util.*;

import org.springframework.data.domain.Page;

public interface OrupAdapterService {

    UserVO getUser(Integer id);
    UserVO getUser(String loginName);
    UserVO getUserByGuid(String guid);
    List<UserVO> listUserByIdList(List<Integer> userids);
    List<UserVO> getAllUser();
    List<UserVO> listAllUser();
    UserVO addUser(UserVO userVO, String realmGuid);
    Boolean updateUser(UserVO userVO);
    /**
     * In the implementation pageIndex counts from 1, and a null state, condition or realms leaves
     * that filter off.
     */
    Page<UserVO> searchUser(Integer state, String condition, Integer pageIndex, Integer pageSize, List<String> realms);
    /**
     * pwdType 2 selects the signing password and any other value the login password; only the
     * login name of user is used to find the account.
     */
    String changePwd(String oldPwd, String newPwd, Integer pwdType, UserVO user);
    String verifySign(String loginName, String signPwd);
    String updateMobilephone(String oldPhone, String newPhone, Integer userId);
    String getLoginPwdOfUserByLoginName(String loginName);
    String getSignPwdOfUserByLoginName(String loginName);
    List<UserSecretKeyVO> getUserSecretKeysByUserGuid(String userGuid);

    OrgVO addOrg(OrgVO orgVO, String parentGuid, String realmGuid);
    Boolean updateOrg(OrgVO orgVO);
    void addUsersToOrg(String orgGuid, List<String> userGuids);
    OrgVO getOrgById(Integer orgId);
    OrgVO getOrg(String orgGuid);
    List<OrgVO> listAllOrg();
    List<OrgVO> listAllUnit();
    List<OrgVO> getOrgsOfRealmByGuid(String realmGuid);
    List<OrgVO> listUnitOfRealmByGuid(String realmGuid);
    List<OrgVO> getOrgsByUserId(int userId);
    List<OrgVO> getOrgansByUserId(Integer userId);
    List<OrgVO> listUserOrg(Integer userId);
    /**
     * Here type is compared with each org's own type, while getUserUnit and getUserFirstUnit climb
     * each of the user's orgs to the first ancestor of that type.
     */
    List<OrgVO> listOrgByUserId(Integer userId, int type);
    List<OrgVO> getUserUnit(Integer type, String loginName);
    OrgVO getUserFirstUnit(Integer type, String loginName);
    List<OrgVO> listUserUnit(Integer userId);
    OrgVO getBureau(Integer orgId);
    /**
     * Returns the users of the whole subtree under the ancestor of orgId that has the given type,
     * not only the members of orgId.
     */
    List<UserVO> getUsersByOrgId(Integer type, Integer orgId);
    /**
     * orgIdOrOrgGuid may hold numeric ids, their string forms or guids, and null or empty starts
     * from the realm's top-level orgs; resultMode bit 1 adds users and bit 2 adds roles to each
     * node.
     */
    List<TreeNodeVO> getExtOrgTree(String realmGuid, Collection orgIdOrOrgGuid, int resultMode);
    List<Map<String, Object>> getOrgTreeWithUser(String realmGuid, List<Integer> orgIdOrOrgGuid, Integer resultMode);

    RoleVO addRole(RoleVO roleVO);
    RoleVO save(RoleVO roleVO);
    RoleVO saveRoleDirct(RoleVO roleVO);
    RoleVO modifyRole(RoleVO roleVO);
    void deleteRole(String roleGuid);
    /**
     * Role and user members share one memberGuids list on the role, so this call and
     * addUserMembersToRole add to the same list.
     */
    void addRoleMembersToRole(String roleGuid, String[] roleMemberGuids);
    void addUserMembersToRole(String roleGuid, String[] userMemberGuids);
    void deleteMembersFromRole(String roleGuid, String[] memberGuids);
    Page<RoleVO> searchRole(Integer roleType, String condition, Integer pageIndex, Integer pageSize, List<String> realms);
    RoleVO getRoleByGuid(String roleGuid);
    RoleVO getRoleByName(String roleName);
    List<RoleVO> listRoleById(List<String> roleGuids);
    List<RoleVO> getStationRolesOfRole(String roleGuid);
    List<RoleVO> getSysRolesOfRole(String roleGuid);
    List<UserVO> getUsersOfRole(String roleGuid);
    List<UserVO> getUserByBusinessRole(String roleGuid);
    List<UserVO> getUserByBusinessRole(Collection<String> roleGuids);
    List<RoleVO> listRoleByUserId(Integer userId);
    List<RoleVO> listRoleWithBIZRoleByUserId(Integer userId);
    /**
     * Adds, to the roles that list the user directly, the type 3 roles that list one of those
     * roles, optionally limited to effectRoleIds.
     */
    List<RoleVO> listRoleWithBIZRoleByUserId(Integer userId, Collection<String> effectRoleIds);
    List<RoleVO> listBusinessRoleByUser(Integer userId, List<String> effectRoleIds);
    /**
     * roleRecursive follows nested member roles filtered by roleTypes, orgRecursive widens each
     * org to descendants whose type is in orgTypes, and empty orgIds means no org filter.
     */
    List<UserVO> getUsersOfRolesFilterByOrgIds(List<String> roleGuids, boolean roleRecursive, List<Integer> roleTypes, Collection<Integer> orgIds, boolean orgRecursive, List<Integer> orgTypes);
    List<UserVO> listBusinessRoleUserFilterByOrganId(String roleName, List<String> effectRoleIds, Integer[] filterOrgIds);

    List<RealmVO> getAllRealms();
    List<RealmVO> listManagedRealmsOfUser(String userGuid);

    List<FunctionVO> getFunctionsOfAppByGuid(String appGuid);
    List<FunctionVO> getFunctionsOfUserByGuid(String userGuid, String appGuid);
    List<FunctionVO> getFunctionsOfUserByGuids(String guid, List<String> appGuids);
}
