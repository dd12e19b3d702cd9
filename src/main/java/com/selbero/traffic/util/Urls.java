/*
 * Builds endpoint URLs by appending fixed paths to HOST. Every method is static and stateless and
 * builds a fresh string on each call. Paths under /api name their actions plainly, and all of them
 * except the order detail path have no suffix. Paths under /e4s, /system and /biz end in
 * ".action". Because HOST is resolved once, when the class initializes, every URL shares that one
 * base.
 */
package com.selbero.traffic.util;

/**
 * 网络请求地址
 */
public class Urls {
    // 服务器地址：系统属性 traffic.host 可指向别的服务器
    public static final String HOST = System.getProperty("traffic.host", "http://203.0.113.10:8080");

    /**
     * 获取验证码
     */
    public static String getUserMobileCodeUrl() {
        // This is the first of the /api/user endpoints, which also cover login, the header image,
        // and the profile and push-alias updates below.
        return HOST + "/api/user/fetch_mobile_code";
    }

    /**
     * 快速登录
     */
    public static String getLoginUrl() {
        return HOST + "/api/user/login";
    }

    /**
     * 推车工登出
     */
    public static String getPbLogoutUrl() {
        // This path sits under /api/perambulator rather than /api/user, as does every other
        // Perambulator-side account, location and online-state call.
        return HOST + "/api/perambulator/logout";
    }

    /**
     * 上传用户头像
     */
    public static String getUploadHeaderImgUrl() {
        return HOST + "/api/user/upload_header_image";
    }

    /**
     * 修改称谓
     */
    public static String getUpdateAppellationUrl() {
        return HOST + "/api/user/update_appellation";
    }

    /**
     * 修改手机
     */
    public static String getUpdatePhoneUrl() {
        return HOST + "/api/user/update_phone";
    }

    /**
     * 修改姓名
     */
    public static String getUpdateNameUrl() {
        return HOST + "/api/user/update_name";
    }

    /**
     * 修改证件号码
     */
    public static String getUpdateNumUrl() {
        return HOST + "/api/user/update_id_number";
    }

    /**
     * 修改车牌号
     */
    public static String getUpdateCarNumUrl() {
        return HOST + "/api/user/update_car_number";
    }

    /**
     * 修改车架号
     */
    public static String getUpdateCarFrameNumUrl() {
        return HOST + "/api/user/update_car_frame_number";
    }

    /**
     * 更新推送别名
     */
    public static String getUpdatePushAlias() {
        return HOST + "/api/user/update_push_alias";
    }

    /**
     * 推车工登录
     */
    public static String getPbLoginUrl() {
        return HOST + "/api/perambulator/login";
    }

    /**
     * 更新推车工位置
     */
    public static String getPbUpdateLocationUrl() {
        return HOST + "/api/perambulator/update_location";
    }

    /**
     * 获取附近推车工
     */
    public static String getNearByPbUrl() {
        return HOST + "/api/perambulator/find_all_by_location";
    }

    /**
     * 上线
     */
    public static String getPbOnlineUrl() {
        return HOST + "/api/perambulator/online";
    }

    /**
     * 下线
     */
    public static String getPbOfflineUrl() {
        return HOST + "/api/perambulator/offline";
    }

    /**
     * 上传推车工头像
     */
    public static String getPbUploadHeaderImgUrl() {
        return HOST + "/api/perambulator/upload_header_image";
    }

    /**
     * 修改推车工姓名
     */
    public static String getPbUpdateNameUrl() {
        return HOST + "/api/perambulator/update_name";
    }

    /**
     * 修改推车工手机
     */
    public static String getPbUpdatePhoneUrl() {
        return HOST + "/api/perambulator/update_phone";
    }

    /**
     * 修改推车工密码
     */
    public static String getPbUpdatePwdUrl() {
        return HOST + "/api/perambulator/update_password";
    }

    /**
     * 系统后台下单
     */
    public static String getCreateOrderBySystemUrl() {
        // This path and getCreateOrderByUserUrl share the /api/order prefix and differ only in
        // their last segment.
        return HOST + "/api/order/create";
    }

    /**
     * 用户直接下单推车工
     */
    public static String getCreateOrderByUserUrl() {
        return HOST + "/api/order/create_with_perambulator";
    }

    /**
     * 推车工接单
     */
    public static String getAcceptOrderUrl() {
        return HOST + "/api/order/accept";
    }

    /**
     * 推车工拒单
     */
    public static String getRejectOrderUrl() {
        return HOST + "/api/order/reject";
    }

    /**
     * 取消订单
     */
    public static String getCancelOrderUrl() {
        return HOST + "/api/order/cancel";
    }

    /**
     * 推车工出发
     */
    public static String getPbOrderUrl() {
        return HOST + "/api/order/perambulate";
    }

    /**
     * 服务完成
     */
    public static String getCompleteOrderUrl() {
        return HOST + "/api/order/complete";
    }

    /**
     * 推车工服务完成
     */
    public static String getPbCompleteOrderUrl() {
        return HOST + "/api/order/perambulate_complete";
    }

    /**
     * 修改订单类型
     */
    public static String getChangeServiceTypeUrl() {
        return HOST + "/api/order/change_service_type";
    }

    /**
     * 获取订单详情
     */
    public static String getOrderDetailUrl() {
        // This is the only /api path here that carries the ".action" suffix used by the /e4s,
        // /system and /biz groups.
        return HOST + "/api/order/detail.action";
    }

    /**
     * 上传订单图片
     */
    public static String getOrderUploadImgUrl() {
        return HOST + "/api/order/upload_image";
    }

    /**
     * 获取用户订单
     */
    public static String getAllOrderByUserUrl() {
        return HOST + "/api/order/find_all_by_user";
    }

    /**
     * 获取推车工订单
     */
    public static String getAllOrderByPbUrl() {
        return HOST + "/api/order/find_all_by_perambulator";
    }

    /**
     * 获取消息提示
     */
    public static String getCheckNewNoticeUrl() {
        // The two notice endpoints that follow share the /api/notice prefix.
        return HOST + "/api/notice/check_if_has_new_notice";
    }

    /**
     * 获取通知列表
     */
    public static String getNoticeListUrl() {
        return HOST + "/api/notice/list";
    }

    /**
     * 获取通知详情
     */
    public static String getNoticeDetailUrl() {
        return HOST + "/api/notice/detail";
    }

    /**
     * 检测是否有未完成的订单
     */
    public static String getUnfinishedOrdersUrl() {
        return HOST + "/api/order/check_user_unfinished_orders";
    }

    /**
     * 检测推车工是否有未完成的订单
     */
    public static String getPbUnfinishedOrdersUrl() {
        return HOST + "/api/order/check_perambulator_unfinished_orders";
    }

    /**
     * 删除图片
     */
    public static String getRemoveImgUrl() {
        return HOST + "/api/order/remove_image";
    }

    //------------------------------------e4s------------------------------------------------------

    // 获取用户车辆接口
    public static String getCars() {
        // Methods from here to the end have no "Url" suffix in their names, and their paths all
        // end in ".action" under /e4s, /system or /biz.
        return HOST + "/e4s/car/myCars.action";
    }

    // 添加我的车辆
    public static String addCars() {
        return HOST + "/e4s/car/addMyCar.action";
    }

    // 修改我的车辆
    public static String updateCars() {
        return HOST + "/e4s/car/updateMyCar.action";
    }

    // 获取参配接口
    public static String getConfigure() {
        // The configure and token-status paths live under /system, not /e4s.
        return HOST + "/system/dict/appItems.action";
    }

    // 保险列表
    public static String getInsuranceList() {
        return HOST + "/e4s/company/insuranceList.action";
    }

    // 获取车型
    public static String getCarModelInfo() {
        return HOST + "/e4s/carModel/load.action";
    }

    // 校验用户是否失效
    public static String getTokenStatus() {
        return HOST + "/system/user/tokenStatus.action";
    }

    //获取维修工厂列表
    public static String getRepairFactoryList() {
        return HOST + "/e4s/company/serviceCenterList.action";
    }

    //获取维修工厂详情
    public static String getRepairFactoryDetail() {
        return HOST + "/e4s/company/getServiceCenterDetail4App.action";
    }

    //获取推车工的位置
    public static String getPerambulatorLocation() {
        // This path sits under /biz/perambulator, a different prefix from the /api/perambulator
        // group above.
        return HOST + "/biz/perambulator/get.action";
    }

    public static String orderService() {
        // This and the next five methods all point into /biz/orderItem, differing only in the
        // final action segment.
        return HOST + "/biz/orderItem/orderService.action";
    }

    public static String updateService() {
        return HOST + "/biz/orderItem/updateService.action";
    }
    public static String cancelOrderService() {
        return HOST + "/biz/orderItem/cancelService.action";
    }

    public static String estimateOrderService() {
        return HOST + "/biz/orderItem/servicePrecharging.action";
    }

    public static String getCharging() {
        return HOST + "/biz/orderItem/serviceCharging.action";
    }

    public static String getServiceDetails() {
        return HOST + "/biz/orderItem/queryServiceDetail.action";
    }
    public static String getRatingDetails() {
        // The rating list and commitRating share the /e4s/comment prefix, ending in list.action
        // and create.action respectively.
        return HOST + "/e4s/comment/list.action";
    }

    public static String commitRating() {
        return HOST + "/e4s/comment/create.action";
    }

    public static String pay() {
        // Payment uses /biz/order, not the /biz/orderItem prefix used by the service calls above.
        return HOST + "/biz/order/pay.action";
    }

    /**
     * The repair detail path lives under /e4s/repairOrder.
     */
    public static String getRepairDetail() { return HOST + "/e4s/repairOrder/getDetail.action";}
}
