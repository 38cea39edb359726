package cn.syvatec.leas.service;

import cn.syvatec.leas.entity.Wfydlacc;
import cn.syvatec.leas.entity.Yswftbhc;

/**
 * 登记卡（yswftbhc、wfydlacc），每个项目一张
 */
public interface RegisterCardService {

    /**
     * 获取项目的登记卡
     * @param proId 项目编号
     * @param type yswftbhc or wfydlacc
     * @return the card, null when the project has none yet or the type is unknown
     */
    Object getRegisterCardByPro(String proId, String type);

    /**
     * Stores the card of the project; a card without id replaces the project's stored card.
     * @return the stored card
     */
    Object save(Yswftbhc card, String proId);

    /**
     * Stores the card of the project; a card without id replaces the project's stored card.
     * @return the stored card
     */
    Object save(Wfydlacc card, String proId);
}
