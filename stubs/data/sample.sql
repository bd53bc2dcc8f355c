-- Sample rows for the SQL Server stand-in (start command and tries): loaded into each company
-- database it makes. User "demo", password "1234", allowed on the PDA.

insert into options (allowpda, bok, blink, customer, afm, version, etairia)
values (1, 0, '', 'demo', '099999999', '1.0', N'Δοκιμαστική Εμπορική Α.Ε.');

insert into users (username, password, [group], xoros, seira, allowpdalocal) values ('demo', '1234', 1, 1, 'A', 1);

insert into epolites (polcode, polusername, polonoma, poleponimo) values (1, 'demo', N'Γιώργος', N'Παπαδόπουλος');

insert into efpa (aa, omada1, omada2) values (1, 24, 17), (2, 13, 9), (3, 6, 4);

insert into monmetrisis (aa, monada) values (1, N'ΤΕΜ'), (2, N'ΚΙΛ');

insert into xoroi (xorosid, xorosperigrafi) values (1, N'Κεντρικό κατάστημα');

insert into apothikes (apoid, apocode, apoperifrafi, apodief, apoperioxi, apoxoros) values (1, 1, N'Κεντρική αποθήκη', N'Πειραιώς 10', N'Αθήνα', 1);

insert into trpliromis (id, perigrafi) values (1, N'Μετρητά'), (2, N'Επί πιστώσει'), (3, N'Κάρτα');

insert into kinhseis (kodikos, syntoma, perigrafi, athristis, ektperigrafi) values
(44, N'ΠΡΟΣΦ', N'Προσφορά', 25, N'ΠΡΟΣΦΟΡΑ'),
(45, N'ΠΑΡ', N'Παραγγελία', 26, N'ΠΑΡΑΓΓΕΛΙΑ'),
(1, N'ΤΔΑ', N'Τιμολόγιο - Δελτίο Αποστολής', 1, N'ΤΙΜΟΛΟΓΙΟ'),
(2, N'ΑΛΠ', N'Απόδειξη Λιανικής Πώλησης', 2, N'ΑΠΟΔΕΙΞΗ');

insert into athristes (athid, athseira, athaa, athlock, athusername) values (25, 'A', 3, 0, ''), (26, 'A', 20, 0, '');

insert into apkathg (id, perigrafi, sigenis, sira, epipedo) values (1, N'Καφές', 0, 1, 1), (2, N'Αναψυκτικά', 0, 2, 1);

insert into apoeidh (apkodikos, apperigrafi, apbarcd, apthesi, appartnumber, apfpa, apmonada, apomada, apapothema, apdesm, aplianiki, apxondriki, apmagora, aptagora) values
('1001', N'Καφές espresso 1kg', '5201234500011', 'A-01-01', 'ESP-1000', 2, 1, 1, 40, 3, 18.50, 14.20, 11.00, 11.20),
('1002', N'Καφές ελληνικός 500g', '5201234500028', 'A-01-02', 'ELL-500', 2, 1, 1, 25, 0, 6.90, 5.10, 3.80, 3.90),
('1003', N'Κακάο 250g', '5201234500035', 'A-02-01', 'KAK-250', 2, 1, 1, 12, 0, 4.20, 3.10, 2.10, 2.15),
('2001', N'Πορτοκαλάδα 330ml', '5201234500042', 'B-01-01', 'POR-330', 1, 1, 2, 120, 12, 0.90, 0.60, 0.35, 0.36),
('2002', N'Λεμονάδα 330ml', '5201234500059', 'B-01-02', 'LEM-330', 1, 1, 2, 80, 0, 0.90, 0.60, 0.35, 0.35);

insert into apostock (apsapoid, apseidos, apsapouema) values (1, 1, 40), (1, 2, 25), (1, 3, 12), (1, 4, 120), (1, 5, 80);

insert into epafes (ekwdikos, etypos, eepwnymia, eafm, edoystr, eepagelma, edieyuynsh, eperioxi, ett, epolh, ethl1, ekinhto, eemail, epwlhths, efpa) values
(1, 1, N'Καφέ Αθηνά Ο.Ε.', '094000001', N'Α΄ Αθηνών', N'Καφετέρια', N'Ερμού 5', N'Κέντρο', '10563', N'Αθήνα', '2101234567', '6971234567', 'athina@example.com', 1, 1),
(2, 1, N'Μίνι Μάρκετ Νίκος', '094000002', N'Πειραιά', N'Παντοπωλείο', N'Ακτή Μιαούλη 20', N'Λιμάνι', '18535', N'Πειραιάς', '2104567890', '6977654321', 'nikos@example.com', 1, 1),
(3, 1, N'Ταβέρνα Το Κύμα', '094000003', N'Γλυφάδας', N'Εστιατόριο', N'Ποσειδώνος 40', N'Γλυφάδα', '16675', N'Γλυφάδα', '2109876543', '6981112223', 'kyma@example.com', 1, 1),
(1, 0, N'Προμηθευτική Καφέ Α.Ε.', '094000100', N'ΦΑΕ Αθηνών', N'Χονδρεμπόριο', N'Λ. Αθηνών 100', N'Αιγάλεω', '12241', N'Αιγάλεω', '2105550000', '', 'sales@example.com', 0, 1);

insert into kinparmast (kinno, kinlog, kinkinisi, kintipos, kinstatus, kinpelatis, kinpelid, kinpolid, kintrpliromis, kinpliroteo, kinposo, kinsinposot, kinxorosid, kinsxolia1, kincreatedbyuser, kineditedbyuser, kinshipto, kinproorismos, kinskopos) values
(20, 'A', 45, 1, 2, 1, 1, 1, 1, 67.03, 54.80, 15, 1, N'Παράδοση πρωί', 'demo', 'demo', N'Ερμού 5', N'ΕΔΡΑ ΠΕΛΑΤΗ', N'ΠΩΛΗΣΗ');

insert into kinpar (kinidmaster, kintipos, kinno, kinlog, kinpelatis, kinpelid, kinpolid, kineidos, kineidid, kinonomasia, kinstatus, kinimerominia, kintmonad, kinkmonad, kinposot, kinposo, kinffpa) values
(1, 1, 20, 'A', 1, 1, 1, '1001', 1, N'Καφές espresso 1kg', 2, getdate(), 14.20, 11.00, 3, 42.60, 13),
(1, 1, 20, 'A', 1, 1, 1, '2001', 4, N'Πορτοκαλάδα 330ml', 2, getdate(), 0.60, 0.35, 12, 7.20, 13);
