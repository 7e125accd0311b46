// The admin page "Project Tag": shows what api/zalrolin/projecttag/render answers and wires its update button.
window.registerExtension('zalrolinProjectTag/settings', function (options) {
	var el = options.el;
	fetch((window.baseUrl || '') + '/api/zalrolin/projecttag/render', { credentials: 'same-origin' })
		.then(function (response) { return response.text(); })
		.then(function (html) {
			el.innerHTML = html;
			var button = el.querySelector('#zalrolin-update-tags');
			if (button) {
				button.addEventListener('click', function () {
					fetch(button.getAttribute('data-url'), { credentials: 'same-origin' })
						.then(function (response) { return response.text(); })
						.then(function (result) { el.querySelector('#zalrolin-update-result').innerHTML = result; });
				});
			}
		});
	return function () {
		el.innerHTML = '';
	};
});
