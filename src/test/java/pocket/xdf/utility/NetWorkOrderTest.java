package pocket.xdf.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pocket.xdf.TestServer.login;
import static pocket.xdf.TestServer.run;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pocket.xdf.TestServer;
import school.server.OrderCommands;
import school.server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class NetWorkOrderTest {
	SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		Utils.UserLogout();
	}

	static ArrayList<Utils.AddressInfo> addresses() throws InterruptedException {
		NetWork.NetWorkGetDeliverAddress list = run(new NetWork.NetWorkGetDeliverAddress());
		assertEquals(1, list.mCode);
		@SuppressWarnings("unchecked")
		ArrayList<Utils.AddressInfo> datas = list.datas;
		return datas;
	}

	static NetWork.NetWorkAddOrUpdateDeliverAddress save(Utils.AddressInfo address) {
		NetWork.NetWorkAddOrUpdateDeliverAddress task = new NetWork.NetWorkAddOrUpdateDeliverAddress();
		task.addressInfo = address;
		return task;
	}

	@Test
	public void deliveryAddressIsCreatedChangedAndDeletedForTheSessionUser() throws Exception {
		assertEquals(999, run(new NetWork.NetWorkGetDeliverAddress()).mCode);
		assertEquals(1, login("student@school.test", "123456").mCode);
		int before = addresses().size();

		Utils.AddressInfo made = new Utils.AddressInfo();
		made.sName = "王芳";
		made.sMobile = "1380013800";
		made.sPostCode = "100080";
		made.sDistrictCode = "110108";
		made.sDistrictName = "北京市北京市海淀区";
		made.sStreet = "中关村大街1号";
		assertEquals(300, run(save(made)).mCode);
		made.sMobile = "13800138000";
		assertEquals(1, run(save(made)).mCode);
		ArrayList<Utils.AddressInfo> list = addresses();
		assertEquals(before + 1, list.size());
		made = list.get(list.size() - 1);
		assertEquals("中关村大街1号", made.sStreet);

		made.sStreet = "成府路28号";
		assertEquals(1, run(save(made)).mCode);
		list = addresses();
		assertEquals(before + 1, list.size());
		assertEquals("成府路28号", list.get(list.size() - 1).sStreet);
		assertEquals(made.ID, list.get(list.size() - 1).ID);

		NetWork.NetWorkDeleteDeliverAddress delete = new NetWork.NetWorkDeleteDeliverAddress();
		delete.addressInfo = made;
		assertEquals(1, run(delete).mCode);
		assertEquals(before, addresses().size());
	}

	static ArrayList<Utils.OrderInfo> orders(int state) throws InterruptedException {
		NetWork.NetWorkGetOrderList list = new NetWork.NetWorkGetOrderList();
		list.orderState = state;
		assertEquals(1, run(list).mCode);
		@SuppressWarnings("unchecked")
		ArrayList<Utils.OrderInfo> datas = list.datas;
		return datas;
	}

	@Test
	public void committedOrderStaysUnpaidAfterPayBeforeUntilATestMarksItPaid() throws Exception {
		assertEquals(1, login("student@school.test", "123456").mCode);
		NetWork.NetWorkGetDeliverWay ways = new NetWork.NetWorkGetDeliverWay();
		ways.schoolID = "1";
		Utils.Order2Pay order = new Utils.Order2Pay();
		Utils.EnrollClassInfo cls = new Utils.EnrollClassInfo();
		cls.classCode = "BJ1013";
		order.classInfos.add(cls);
		order.students.add(run(new NetWork.NetWorkGetUserEnroll()).datas);
		order.deliverWayInfo = (Utils.DeliverWayInfo) run(ways).datas.get(1);
		NetWork.NetWorkCommitOrder commit = new NetWork.NetWorkCommitOrder();
		commit.order2Pay = order;
		assertEquals(402, run(commit).mCode);
		order.addressInfo = addresses().get(0);
		commit = new NetWork.NetWorkCommitOrder();
		commit.order2Pay = order;
		assertEquals(1, run(commit).mCode);
		assertEquals(2210.0, Double.parseDouble(commit.orderStateInfo.price2pay), 0);

		NetWork.NetWorkPayBefore pay = new NetWork.NetWorkPayBefore();
		pay.orderStateInfo = commit.orderStateInfo;
		pay.BankId = "17";
		assertEquals(1, run(pay).mCode);
		assertTrue(pay.strprepayid.length() > 0 && pay.strsign_.length() > 0);
		pay = new NetWork.NetWorkPayBefore();
		pay.orderStateInfo = commit.orderStateInfo;
		assertEquals(1, run(pay).mCode);
		assertTrue(pay.url.startsWith("http"));

		Utils.OrderInfo made = orders(0).get(0);
		assertEquals(0, made.orderState);
		assertEquals("BJ1013", made.itemInfos.get(0).ClassCode);
		NetWork.NetWorkGetPayID payId = new NetWork.NetWorkGetPayID();
		payId.orderCode = made.code;
		assertEquals(commit.orderStateInfo.payno, run(payId).payid);
		for (Utils.OrderInfo finished : orders(1))
			assertTrue(!finished.code.equals(made.code));

		OrderCommands.markPaid(server, made.code);
		assertEquals(made.code, orders(1).get(0).code);
		assertTrue(orders(0).isEmpty() || !orders(0).get(0).code.equals(made.code));
		payId = new NetWork.NetWorkGetPayID();
		payId.orderCode = made.code;
		assertEquals(402, run(payId).mCode);
	}
}
