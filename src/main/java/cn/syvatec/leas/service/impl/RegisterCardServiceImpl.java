/*
 * Reads and saves the two kinds of register card kept per project, chosen by the Type names
 * yswftbhc and wfydlacc. A read returns the newest card of the named kind by createAt, or null for
 * an unknown kind or a project with no card. A save binds the card to the project. When the card
 * has no id, it takes the newest stored card's id, so the save overwrites that card instead of
 * adding another.
 */
package cn.syvatec.leas.service.impl;

import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.dao.WfydlaccDao;
import cn.syvatec.leas.dao.YswftbhcDao;
import cn.syvatec.leas.entity.Wfydlacc;
import cn.syvatec.leas.entity.Yswftbhc;
import cn.syvatec.leas.service.RegisterCardService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 登记卡
 */
@Service
public class RegisterCardServiceImpl extends BaseLogger implements RegisterCardService {

    enum Type {
        yswftbhc, wfydlacc
    }

    @Autowired
    private YswftbhcDao yswftbhcDao;

    @Autowired
    private WfydlaccDao wfydlaccDao;

    @Override
    public Object getRegisterCardByPro(String proId, String type) {
        // The kind is matched by exact, case-sensitive name, so for example "Yswftbhc" falls
        // through to null.
        if (Type.yswftbhc.name().equals(type)) {
            return first(yswftbhcDao.findByProidOrderByCreateAtDesc(proId));
        } else if (Type.wfydlacc.name().equals(type)) {
            return first(wfydlaccDao.findByProidOrderByCreateAtDesc(proId));
        }
        return null;
    }

    @Override
    @Transactional
    public Object save(Yswftbhc card, String proId) {
        card.setProid(proId);
        if (isNull(card.getId())) {
            // A blank id from the form counts as none.
            Yswftbhc stored = (Yswftbhc) first(yswftbhcDao.findByProidOrderByCreateAtDesc(proId));
            card.setId(stored == null ? null : stored.getId());
        }
        return yswftbhcDao.save(card);
    }

    @Override
    @Transactional
    public Object save(Wfydlacc card, String proId) {
        card.setProid(proId);
        if (isNull(card.getId())) {
            // A blank id from the form counts as none.
            Wfydlacc stored = (Wfydlacc) first(wfydlaccDao.findByProidOrderByCreateAtDesc(proId));
            card.setId(stored == null ? null : stored.getId());
        }
        return wfydlaccDao.save(card);
    }

    /**
     * Both DAO lists come newest first, so index 0 is the latest card and an empty list gives
     * null.
     */
    private Object first(List list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
