/*
 * Carries a game role's identity and server details as text fields with plain accessors.
 * DetectionParam checks the two required fields in order and returns the name of the first one
 * missing, or "success". MockView.ShowRoleInfoView lists all nine fields in its read-only role
 * dialog.
 */
package com.pelnoria.union.android.entity;

@SuppressWarnings("unused")
public class RoleInfo {
    private String clientId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String vipLevel;
    private String clientName;
    private String laborunion;
    private String extension;
    /**
     * Shown on the first line of the role info dialog; stored as text with no check on its value.
     */
    private String sendtype;

    /**
     * Checks roleId first, then clientId. A null info or a null roleId throws inside the try and
     * is swallowed, which leaves the preset "RoleId". An empty roleId also gives "RoleId".
     * Example: roleId "1001" with clientId "" gives "ClientId", and with both fields non-empty the
     * result is "success".
     */
    public static String DetectionParam(RoleInfo info) {
        String result = "RoleId";
        try {
            if (info.getRoleId().isEmpty()) {
                result = "RoleId";
            } else {
                // a missing clientId leaves "ClientId" as the result
                result = "ClientId";
                result = info.getClientId().isEmpty() ? "ClientId" : "success";
            }

        } catch (Exception e) {

        }

        // The result is always one of "RoleId", "ClientId" or "success"; a thrown exception leaves
        // whichever name was last assigned.
        return result;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public String getExtension() {
        return extension;
    }

    public String getLaborunion() {
        return laborunion;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getSendtype() {
        return sendtype;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setLaborunion(String laborunion) {
        this.laborunion = laborunion;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setSendtype(String sendtype) {
        this.sendtype = sendtype;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
