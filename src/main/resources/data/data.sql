-- Start data (regions, dictionaries, device, permissions), run at every start after Hibernate has
-- created the tables; every statement is a MERGE on the row's id, so a restart changes nothing.

-- Regions: the default region (default.region.code) and its children; parent holds the parent's code.
MERGE INTO ls_region (id, create_at, enabled, code, name, department, parent) KEY (id) VALUES
  ('region320500', DATE '2020-01-01', TRUE, '320500', 'Suzhou', 'Suzhou Land Bureau', NULL),
  ('region320502', DATE '2020-01-01', TRUE, '320502', 'Gusu', 'Gusu Land Branch', '320500'),
  ('region320505', DATE '2020-01-01', TRUE, '320505', 'Huqiu', 'Huqiu Land Branch', '320500');

-- Dictionaries named in the code: an item's name is its code, title and value its labels.
MERGE INTO ls_dict (id, create_at, enabled, name) KEY (id) VALUES
  ('dict_p_unit', DATE '2020-01-01', TRUE, 'p_unit'),
  ('dict_p_ins_type', DATE '2020-01-01', TRUE, 'p_ins_type'),
  ('dict_jszt', DATE '2020-01-01', TRUE, 'jszt'),
  ('dict_jbnt_phlx', DATE '2020-01-01', TRUE, 'jbnt_phlx');

MERGE INTO ls_dict_item (id, create_at, enabled, name, title, value, dict_id) KEY (id) VALUES
  ('unit320500', DATE '2020-01-01', TRUE, '320500', 'Suzhou', 'Suzhou', 'dict_p_unit'),
  ('unit320502', DATE '2020-01-01', TRUE, '320502', 'Gusu', 'Gusu', 'dict_p_unit'),
  ('unit320505', DATE '2020-01-01', TRUE, '320505', 'Huqiu', 'Huqiu', 'dict_p_unit'),
  ('instype1', DATE '2020-01-01', TRUE, '1', 'daily inspection', 'daily inspection', 'dict_p_ins_type'),
  ('instype2', DATE '2020-01-01', TRUE, '2', 'automatic inspection', 'automatic inspection', 'dict_p_ins_type'),
  ('instype3', DATE '2020-01-01', TRUE, '3', 'special inspection', 'special inspection', 'dict_p_ins_type'),
  ('jszt0', DATE '2020-01-01', TRUE, '0', 'not started', 'not started', 'dict_jszt'),
  ('jszt1', DATE '2020-01-01', TRUE, '1', 'under construction', 'under construction', 'dict_jszt'),
  ('jszt2', DATE '2020-01-01', TRUE, '2', 'completed', 'completed', 'dict_jszt'),
  ('jbntphlx1', DATE '2020-01-01', TRUE, '1', 'building', 'building', 'dict_jbnt_phlx'),
  ('jbntphlx2', DATE '2020-01-01', TRUE, '2', 'digging', 'digging', 'dict_jbnt_phlx'),
  ('jbntphlx3', DATE '2020-01-01', TRUE, '3', 'dumping', 'dumping', 'dict_jbnt_phlx');

-- The registered tablet.
MERGE INTO ls_device (id, create_at, enabled, sn) KEY (id) VALUES
  ('device1', DATE '2020-01-01', TRUE, 'DEV-0001');

-- Permissions: the head office's organ sees all regions, the district team its own.
MERGE INTO ls_permission (id, create_at, enabled, operation, user_id, role_id) KEY (id) VALUES
  ('perm1', DATE '2020-01-01', TRUE, 'VIEW_ALL', NULL, 'o-320500'),
  ('perm2', DATE '2020-01-01', TRUE, 'VIEW', NULL, 'o-320502');
